/*
 * STAND-IN for Google's mobile ads SDK, which no registry here serves: only the members the
 * mediation adapters call, plain. Loading reports loaded at once; it shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner view. */
public class AdView extends FrameLayout {
  private String adUnitId;
  private AdSize adSize;
  private AdListener adListener;

  public AdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdSize(AdSize adSize) {
    this.adSize = adSize;
  }

  public AdSize getAdSize() {
    return adSize;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public AdListener getAdListener() {
    return adListener;
  }

  /**
   * Loaded fires inside this call; the SDK reports it later.
   */
  public void loadAd(AdRequest request) {
    if (adListener != null) {
      adListener.onAdLoaded();
    }
  }

  public void resume() {
  }

  public void pause() {
  }

  public void destroy() {
    adListener = null;
  }
}
