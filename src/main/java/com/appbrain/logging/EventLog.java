package com.appbrain.logging;

/**
 * The SDK's event log.
 */
public final class EventLog {
  /**
   * No instances; the class only holds the Category type.
   */
  private EventLog() {
  }

  /** What an entry of the log is about. */
  public enum Category {
    UI, DEBUG, SDK_EVENT
  }
}
