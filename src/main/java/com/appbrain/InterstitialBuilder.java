package com.appbrain;

import android.content.Context;

import com.appbrain.ads.InterstitialManager;

/**
 * Shows an interstitial: the offer wall as a popup, framed by the popup border.
 */
public final class InterstitialBuilder {
  private final AdOptions options;

  private InterstitialBuilder(AdOptions options) {
    this.options = options;
  }

  public static InterstitialBuilder create() {
    // Each builder gets fresh default options, so no options are shared between builders.
    return create(new AdOptions());
  }

  public static InterstitialBuilder create(AdOptions options) {
    return new InterstitialBuilder(options);
  }

  public boolean show(Context context) {
    return InterstitialManager.Holder.INSTANCE.show(context, options);
  }

  /** Shows only when the frequency limit allows one now. */
  public boolean maybeShow(Context context) {
    InterstitialManager manager = InterstitialManager.Holder.INSTANCE;
    // Short-circuits: when the limit says no, nothing is shown and false comes back.
    return manager.shouldShow(InterstitialManager.currentConditions()) && show(context);
  }
}
