package com.appbrain.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Schedules the next send of the pending app events.
 */
final class AlarmScheduler {
  private static final Handler HANDLER = new Handler(Looper.getMainLooper());
  private static final Runnable SEND = new Runnable() {
    @Override
    public void run() {
      // scheduleSend is handed a callback that does nothing.
      AppEventSender.getInstance().scheduleSend(new Runnable() {
        @Override
        public void run() {
        }
      });
    }
  };

  private AlarmScheduler() {
  }

  /** Sends after the delay, replacing a send that was due later; a negative delay does nothing. */
  static void schedule(long delayMillis) {
    if (delayMillis < 0) {
      return;
    }
    // SEND is one shared instance, so removing it first keeps at most one send pending.
    HANDLER.removeCallbacks(SEND);
    HANDLER.postDelayed(SEND, delayMillis);
  }
}
