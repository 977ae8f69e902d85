package com.appbrain.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.appbrain.AdId;
import com.appbrain.InterstitialBuilder;
import com.appbrain.util.SdkContext;

/**
 * The library's own screen: the offer wall page in a web view, with its bridge to the library.
 */
public final class OfferWallActivity extends Activity {
  /** The name the page reaches the bridge under. */
  static final String BRIDGE_NAME = "sdk";

  private boolean fromClickListener;
  private OfferWallBridge bridge;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    boolean popup = intent.getBooleanExtra(OfferWallLauncher.EXTRA_POPUP, false);
    fromClickListener = intent.getBooleanExtra(OfferWallLauncher.EXTRA_FROM_CLICK, false);
    // The id is read only when the extra is present, so a missing id stays null instead of
    // becoming index 0.
    AdId adId = intent.hasExtra(OfferWallLauncher.EXTRA_AD_ID)
        ? new AdId(intent.getIntExtra(OfferWallLauncher.EXTRA_AD_ID, 0)) : null;

    WebView webView = new WebView(this);
    // The page can call the bridge only with JavaScript on.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient());
    // A popup's impression is timed: it is sent when the popup is clicked or left.
    bridge = new OfferWallBridge(this, popup,
        new OfferWallBridge.OfferWallListener() {
          @Override
          public void onShowOfferWall() {
            // Opens a full-screen wall with default options, then closes this one, so the two do
            // not stack.
            OfferWallLauncher.show(OfferWallActivity.this);
            finish();
          }

          @Override
          public void onAppClicked() {
            // The store page opens over the wall, which stays for the way back.
          }

          @Override
          public void onClose() {
            finish();
          }
        }, adId);
    // The bridge is added before the page loads, so the page finds it from its first script.
    webView.addJavascriptInterface(bridge, BRIDGE_NAME);

    FrameLayout frame = new FrameLayout(this);
    // Only a popup gets the border; the full-screen wall fills the frame.
    if (popup) {
      PopupStyle.frame(frame);
    }
    frame.addView(webView);
    setContentView(frame);
    webView.loadUrl(intent.getStringExtra(OfferWallLauncher.EXTRA_URL));
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Only a tracked page sends its impression, as the bridge's own callers check.
    if (bridge.isTrackable()) {
      bridge.sendImpression();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The interstitial follows only when the wall closes for good, not on a configuration change,
    // and only if the app's button opened the wall.
    if (fromClickListener && isFinishing()) {
      InterstitialBuilder.create().maybeShow(SdkContext.get().getContext());
    }
  }
}
