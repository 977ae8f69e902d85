package com.appbrain.mediation;

import android.content.Context;

import com.appbrain.b.LoadError;

/**
 * An interstitial of another ad network, requested for the library from a JSON setting.
 */
public interface AppBrainInterstitialAdapter {
  /** What the network reports of the interstitial. */
  interface InterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(LoadError error);

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
  }

  /**
   * No return value: success and failure reach the caller only through the listener.
   */
  void requestInterstitialAd(Context context, String setting, InterstitialListener listener);

  /** Shows the loaded interstitial; false when there is none to show. */
  boolean showInterstitial();

  void onDestroy();
}
