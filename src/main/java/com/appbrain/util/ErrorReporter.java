package com.appbrain.util;

/**
 * Reports an error that the SDK recovered from.
 */
public final class ErrorReporter {
  private ErrorReporter() {
  }

  public static void report(String where, Throwable error) {
    // Logs only the error's toString, not its stack trace.
    SdkLog.error("Error in " + where + ": " + error);
  }
}
