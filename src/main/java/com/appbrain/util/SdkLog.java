/*
 * Writes SDK warnings and errors to the Android log under one tag, so they can be filtered
 * together.
 */
package com.appbrain.util;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public final class SdkLog {
  private static final String TAG = "AdsSdk";

  private SdkLog() {
  }

  public static void warn(String message) {
    Log.w(TAG, message);
  }

  public static void error(String message) {
    Log.e(TAG, message);
  }
}
