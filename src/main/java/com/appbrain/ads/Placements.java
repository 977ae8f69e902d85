package com.appbrain.ads;

/**
 * Placements as the tracking address carries them.
 */
final class Placements {
  private Placements() {
  }

  /** The app's placement name, or an empty string for none. */
  static String encode(String placement) {
    // Null and blank names both give "". " Home " becomes "home". toLowerCase follows the default
    // locale.
    return placement == null ? "" : placement.trim().toLowerCase();
  }
}
