package com.appbrain.ads;

import android.content.res.Resources;
import android.view.View;

/**
 * An ad that makes its view for the space it gets.
 */
abstract class RenderedAd {
  /** How much of the ad a space holds. */
  static final class Fit {
    /**
     * Larger values hold more of the ad.
     */
    static final int NONE = 0;
    static final int SMALL = 1;
    static final int FULL = 2;

    private Fit() {
    }
  }

  /** The ad's view and the address its click is tracked under. */
  static final class ViewResult {
    final View view;
    final String url;

    ViewResult(View view, String url) {
      this.view = view;
      this.url = url;
    }
  }

  /** The view for a space of the given pixels, or null when nothing fits. */
  public abstract ViewResult createView(int width, int height);

  /** FULL from 240 x 48 dp, SMALL from 120 x 32 dp, else NONE. */
  static int fitFor(int width, int height) {
    // Uses the system's display density. On a density-2 screen, 480 x 96 px is 240 x 48 dp, which
    // is FULL. 480 x 60 px is 240 x 30 dp, which is NONE, because both sides must pass.
    float density = Resources.getSystem().getDisplayMetrics().density;
    float widthDp = width / density;
    float heightDp = height / density;
    if (widthDp >= 240 && heightDp >= 48) {
      return Fit.FULL;
    }
    return widthDp >= 120 && heightDp >= 32 ? Fit.SMALL : Fit.NONE;
  }
}
