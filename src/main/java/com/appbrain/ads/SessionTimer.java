/*
 * Measures how long the app has activities in the foreground, both per session and in total.
 * Resume and pause callbacks from the UI thread are queued on one serial worker, so they apply in
 * order. Timing starts when the first activity resumes and is added up when the last one pauses. A
 * session restarts after more than 30 minutes with no resumed activity, and the running total is
 * also stored under "sest_totta". fillStats reports only after setEnabled(true).
 */
package com.appbrain.ads;

import android.app.Activity;
import android.os.SystemClock;

import androidx.annotation.AnyThread;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.appbrain.protocol.StatsProtos;
import com.appbrain.util.BackgroundTask;
import com.appbrain.util.SdkContext;
import com.appbrain.util.SerialExecutor;

import java.util.HashSet;
import java.util.Set;

public final class SessionTimer {

  private static final int INACTIVITY_PERIOD_MILLIS = 30 * 60 * 1000;

  private final Set activeActivities = new HashSet();
  private final SerialExecutor worker = new SerialExecutor();
  /**
   * -1 means the total has not been read from preferences yet; it is volatile because the
   * background save reads it.
   */
  private volatile long totalSessionTime = -1;
  private volatile boolean enabled;

  // These must only be accessed from the worker thread.
  private long resumedAt = -1;
  /**
   * Elapsed-realtime marks; -1 means not currently running or not paused, respectively.
   */
  private long pausedAt = -1;
  /**
   * Wall-clock start of the current session, 0 when there is none; sessionDuration is foreground
   * time in elapsed-realtime milliseconds.
   */
  private long sessionStart;
  private long sessionDuration;

  @AnyThread
  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @UiThread
  public final void onActivityResumed(final Activity activity) {
    worker.execute(new Runnable() {
      @Override
      public void run() {
        handleResumed(activity);
      }
    });
  }

  @UiThread
  public final void onActivityPaused(final Activity activity) {
    worker.execute(new Runnable() {
      @Override
      public void run() {
        handlePaused(activity);
      }
    });
  }

  @WorkerThread
  private synchronized void handleResumed(Activity activity) {
    boolean hadActivities = hasActivities();
    activeActivities.add(activity);
    if (!hadActivities) {
      final long now = SystemClock.elapsedRealtime();
      // Example: pausing at 1,000,000 and resuming at 2,900,000 elapsed ms exceeds the 1,800,000
      // ms gap, so a new session begins; a shorter gap continues the old one.
      if (sessionStart == 0 || isSessionExpired(now)) {
        this.sessionStart = System.currentTimeMillis();
        this.sessionDuration = 0;
      }
      resumedAt = now;
      pausedAt = -1;
    }
  }

  @WorkerThread
  private synchronized void handlePaused(Activity activity) {
    boolean hadActivities = hasActivities();
    activeActivities.remove(activity);
    // Only the last activity leaving ends the foreground stretch; pausing one of several
    // activities changes no times.
    if (hadActivities && !hasActivities()) {
      final long now = SystemClock.elapsedRealtime();
      accumulateTime(now);
      resumedAt = -1;
      pausedAt = now;
    }
  }

  @WorkerThread
  public final synchronized void fillStats(StatsProtos.SessionStats.Builder stats) {
    if (!enabled) {
      return;
    }
    final long now = SystemClock.elapsedRealtime();
    if (hasActivities()) {
      // Adds time up to now and moves resumedAt forward, so the next report does not count the
      // same time twice.
      accumulateTime(now);
    } else if (isSessionExpired(now)) {
      sessionStart = 0;
      sessionDuration = 0;
    }
    stats.setSessionStart(sessionStart);
    stats.setSessionDuration(sessionDuration);
    // Once loaded, the in-memory total is ahead of the stored one, whose write may still be pending.
    stats.setTotalSessionTime(totalSessionTime >= 0 ? totalSessionTime
        : SdkContext.get().getPreferences().getLong("sest_totta", 0L));
  }

  @WorkerThread
  private boolean hasActivities() {
    return !activeActivities.isEmpty();
  }

  @WorkerThread
  private boolean isSessionExpired(long now) {
    return pausedAt != -1 && pausedAt < now - INACTIVITY_PERIOD_MILLIS;
  }

  @WorkerThread
  private void accumulateTime(long now) {
    final long diff = now - resumedAt;
    sessionDuration += diff;
    if (totalSessionTime < 0) {
      totalSessionTime = SdkContext.get().getPreferences().getLong("sest_totta", 0L);
    }
    totalSessionTime += diff;
    // The background write reads the field when it runs, so it may store a later total than this
    // call's.
    BackgroundTask.runInBackground(new Runnable() {
      @Override
      public void run() {
        SdkContext.apply(
            SdkContext.get().getPreferences().edit().putLong("sest_totta", totalSessionTime));
      }
    });
    resumedAt = now;
  }
}
