/*
 * STAND-IN for Google's mobile ads SDK, which no registry here serves: only the members the
 * mediation adapters call, plain. A load reports loaded; a shown interstitial reports opened.
 */
package com.google.android.gms.ads;

/** Hears what happens to an ad; every method does nothing unless overridden. */
public abstract class AdListener {
  public void onAdLoaded() {
  }

  public void onAdFailedToLoad(int errorCode) {
  }

  public void onAdOpened() {
  }

  public void onAdClosed() {
  }

  public void onAdLeftApplication() {
  }
}
