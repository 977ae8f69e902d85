package com.appbrain.ads;

import android.app.Activity;

/**
 * Tells the library's own screens from the app's.
 */
final class ActivityUtils {
  private ActivityUtils() {
  }

  static boolean isSdkActivity(Activity activity) {
    // Only OfferWallActivity and its subclasses count as the library's own screens.
    return activity instanceof OfferWallActivity;
  }
}
