package com.appbrain.b;

/**
 * Why a mediated ad did not load.
 */
public enum LoadError {
  /**
   * Passed to onAdFailedToLoad of both the banner and interstitial listeners.
   */
  NO_FILL, ERROR
}
