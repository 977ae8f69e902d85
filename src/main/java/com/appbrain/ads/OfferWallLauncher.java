package com.appbrain.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.appbrain.AdOptions;
import com.appbrain.proto.ads.AdSource;
import com.appbrain.util.SdkContext;

/**
 * Opens the offer wall, full screen or as an interstitial popup, in the library's own activity.
 */
final class OfferWallLauncher {
  /**
   * OfferWallActivity reads these keys back, so both sides must use the same names.
   */
  static final String EXTRA_URL = "url";
  static final String EXTRA_POPUP = "popup";
  static final String EXTRA_FROM_CLICK = "fromClick";
  static final String EXTRA_AD_ID = "adId";

  /** One showing of the wall: its options, where it comes from, and how it is shown. */
  static final class Request {
    final AdRequestOptions options;
    final AdSource source;
    /** Opened by the app's button or menu item; an interstitial may follow on the way back. */
    boolean fromClickListener;
    /** Shown as an interstitial popup, framed by the popup border. */
    boolean popup;

    Request(AdRequestOptions options, AdSource source) {
      this.options = options;
      this.source = source;
    }
  }

  private OfferWallLauncher() {
  }

  /**
   * The server's setting ow_enabled turns the offer wall button off. Before the start there are
   * no settings to read, and the button opens nothing.
   */
  static boolean isEnabled() {
    // Any value except the exact string "false" leaves the wall on, for example "False" or "0".
    return SdkState.getInstance().isReady()
        && !"false".equals(AdController.Holder.INSTANCE.getSetting("ow_enabled", "true"));
  }

  /**
   * Default options with source DIRECT_CLICK, shown full screen and not marked as coming from a
   * click listener.
   */
  static void show(@Nullable Activity activity) {
    show(activity, new Request(new AdRequestOptions(new AdOptions()), AdSource.DIRECT_CLICK));
  }

  static void show(@Nullable Activity activity, Request request) {
    AdOptions options = request.options.getOptions();
    // The source is sent by its proto number. The analytics string is added only when it is set.
    Uri.Builder page = Uri.parse(Endpoints.AD_SERVER + "/offerwall").buildUpon()
        .appendQueryParameter("src", String.valueOf(request.source.getNumber()));
    if (options.getAnalyticsString() != null) {
      page.appendQueryParameter("as", options.getAnalyticsString());
    }
    // The intent is built on the SDK's context rather than on the activity, which may be null.
    Intent intent = new Intent(SdkContext.get().getContext(), OfferWallActivity.class)
        .putExtra(EXTRA_URL, page.build().toString())
        .putExtra(EXTRA_POPUP, request.popup)
        .putExtra(EXTRA_FROM_CLICK, request.fromClickListener);
    // Put only when set, so the activity can tell "no id" from index 0.
    if (options.getAdId() != null) {
      intent.putExtra(EXTRA_AD_ID, options.getAdId().getIndex());
    }
    AppLauncher.start(activity, intent);
  }
}
