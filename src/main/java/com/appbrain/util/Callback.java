package com.appbrain.util;

/**
 * Receives the result of work that finishes later.
 */
public interface Callback {
  /**
   * The thread it is called on depends on the caller.
   */
  void onResult(Object result);
}
