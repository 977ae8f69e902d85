/*
 * Loads an AdMob interstitial for the adUnitId in a JSON setting, forwards its load, failure,
 * open, close and leave-application events to the InterstitialListener, and shows it on request
 * once loaded.
 */
package com.appbrain.mediation;

import android.content.Context;

import com.appbrain.b.LoadError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMobAppBrainInterstitialAdapter implements AppBrainInterstitialAdapter {
  private static final String tag = AdMobAppBrainInterstitialAdapter.class.getSimpleName();
  private InterstitialAd interstitialAd;

  @Override
  public void requestInterstitialAd(Context context, String setting, final InterstitialListener listener) {
    String adUnitId;
    try {
      // Invalid JSON or a missing adUnitId is reported through the listener as ERROR, and no ad is
      // created.
      adUnitId = new JSONObject(setting).getString("adUnitId");
    } catch (JSONException e) {
      listener.onAdFailedToLoad(LoadError.ERROR);
      return;
    }
    interstitialAd = new InterstitialAd(context);
    interstitialAd.setAdUnitId(adUnitId);
    interstitialAd.setAdListener(new AdListener() {
      public final void onAdLoaded() {
        listener.onAdLoaded();
      }

      public final void onAdFailedToLoad(int errorCode) {
        // Only AdMob's no-fill code maps to NO_FILL; any other code becomes ERROR.
        listener.onAdFailedToLoad(errorCode == AdRequest.ERROR_CODE_NO_FILL ? LoadError.NO_FILL : LoadError.ERROR);
      }

      public final void onAdOpened() {
        listener.onAdOpened();
      }

      public final void onAdClosed() {
        listener.onAdClosed();
      }

      public final void onAdLeftApplication() {
        listener.onAdLeftApplication();
      }
    });
    interstitialAd.loadAd(new AdRequest.Builder().build());
  }

  @Override
  public boolean showInterstitial() {
    // False if no request was made, onDestroy dropped the ad, or loading has not finished; true
    // means show was called.
    if (interstitialAd == null || !interstitialAd.isLoaded()) {
      return false;
    }
    interstitialAd.show();
    return true;
  }

  @Override
  public void onDestroy() {
    // Only drops the reference, so showInterstitial returns false until the next request.
    interstitialAd = null;
  }
}
