package com.appbrain;

import com.appbrain.ads.AdLayouts;

/**
 * How an ad is shown and tracked. An app may subclass it to hear of clicks.
 */
public class AdOptions {
  private String analyticsString;
  private AdId adId;
  private String placement;
  private AdLayouts.Layout customLayout;

  /** A string the app chooses, carried to the server with the ad's statistics. */
  public AdOptions setAnalyticsString(String analyticsString) {
    this.analyticsString = analyticsString;
    return this;
  }

  public String getAnalyticsString() {
    return analyticsString;
  }

  /**
   * Null unless a subclass overrides it. The same holds for getPlacement.
   */
  public AdId getAdId() {
    return adId;
  }

  public String getPlacement() {
    return placement;
  }

  /** The app's own layout for the ad, or null for the library's. */
  public AdOptions setCustomLayout(AdLayouts.Layout customLayout) {
    this.customLayout = customLayout;
    return this;
  }

  public AdLayouts.Layout getCustomLayout() {
    return customLayout;
  }

  /** The ad type; -1 lets the library choose one that fits the ad. */
  public int getAdType() {
    return -1;
  }

  /**
   * Style 0 is the light template and 1 the dark one; AdLayouts.TEMPLATES holds no others.
   */
  public int getStyleIndex() {
    return 0;
  }

  /** Called when an ad shown with these options is clicked. */
  public void onAdClicked() {
  }
}
