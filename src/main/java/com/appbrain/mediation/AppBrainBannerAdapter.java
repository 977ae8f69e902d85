package com.appbrain.mediation;

import android.content.Context;
import android.view.View;

import com.appbrain.b.LoadError;

/**
 * A banner of another ad network, loaded for the library from a JSON setting.
 */
public interface AppBrainBannerAdapter {
  /** What the network reports of the banner. */
  interface BannerListener {
    void onAdLoaded();

    /**
     * The error is NO_FILL or ERROR, the two values of LoadError.
     */
    void onAdFailedToLoad(LoadError error);

    void onAdOpened();
  }

  /** Starts loading; false when the setting can't be read, and then the listener hears nothing. */
  boolean loadBanner(Context context, String setting, BannerListener listener);

  /**
   * Unlike the interstitial request, loadBanner reports a setting it can't read through its return
   * value, not through the listener.
   */
  View getView();

  void onResume();

  void onPause();

  void onDestroy();
}
