package com.appbrain.ads;

import com.appbrain.protocol.EventProtos;

/**
 * Turns what happened in the app into events, and says when the next send is due.
 */
abstract class AppEventHandler {
  /** Receives each event that is to be sent. */
  abstract void onEvent(String name, EventProtos.EventType type, String packageName,
                        String className, boolean isImportant);

  /** A click on an offer becomes a click event of its package and class. */
  final void record(String name, String packageName, String className) {
    // Clicks are never marked important.
    onEvent(name, EventProtos.EventType.CLICK, packageName, className, false);
  }

  /**
   * Sends are started by new events and by the start, so no periodic send is due: -1. After a
   * failed send the sender turns this into its retry delay.
   */
  final long nextSendDelay() {
    // AlarmScheduler.schedule ignores a negative delay, so -1 schedules nothing.
    return -1L;
  }
}
