package com.appbrain.ads;

import com.appbrain.AdOptions;

/**
 * The options of one ad request.
 */
final class AdRequestOptions {
  private final AdOptions options;

  /**
   * Holds the given options as they are; no copy is made.
   */
  AdRequestOptions(AdOptions options) {
    this.options = options;
  }

  AdOptions getOptions() {
    return options;
  }
}
