/*
 * STAND-IN for Google's mobile ads SDK, which no registry here serves: only the members the
 * mediation adapters call, plain. Loading reports loaded at once; showing reports opened.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad. */
public final class InterstitialAd {
  private String adUnitId;
  private AdListener adListener;
  private boolean loaded;

  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public AdListener getAdListener() {
    return adListener;
  }

  /**
   * Loaded fires inside this call; the SDK reports later.
   */
  public void loadAd(AdRequest request) {
    loaded = true;
    adListener.onAdLoaded();
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void show() {
    adListener.onAdOpened();
  }
}
