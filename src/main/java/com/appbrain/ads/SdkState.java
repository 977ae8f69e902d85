package com.appbrain.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.appbrain.protocol.StatsProtos;
import com.appbrain.protocol.update.UpdateRequest;
import com.appbrain.protocol.update.UpdateResponse;
import com.appbrain.util.BackgroundTask;
import com.appbrain.util.SdkContext;
import com.appbrain.util.SdkLog;

/**
 * The SDK's start: init sets it up once, and isReady tells whether it has been.
 */
public final class SdkState {
  /**
   * The instance is made when Holder is first touched.
   */
  public static final class Holder {
    public static final SdkState INSTANCE = new SdkState();
  }

  /** One per application, so a new process starts with no resumed activities. */
  volatile SessionTimer sessionTimer;
  /**
   * Volatile, because isReady reads it without the lock that init holds.
   */
  volatile boolean ready;

  public static SdkState getInstance() {
    return Holder.INSTANCE;
  }

  private SdkState() {
  }

  public boolean isReady() {
    return ready;
  }

  /**
   * Starts the SDK: preferences, the activity callbacks that time sessions and watch for returns
   * to the app, the update with its settings and trigger rules from the
   * server and the app events left from an earlier run. Later calls for the same application do
   * nothing.
   */
  public synchronized void init(Context context) {
    // Returns early only for a repeat call with the same application. The first call, or a call
    // with a different application context, goes on and sets everything up again.
    if (ready && SdkContext.get().getContext() == context.getApplicationContext()) {
      return;
    }
    SdkContext.get().init(context);
    // Every run past the check registers another set of callbacks, with a fresh timer and tracker.
    // The field keeps only the newest timer.
    final SessionTimer sessionTimer = new SessionTimer();
    final ActivityTracker activityTracker = new ActivityTracker();
    this.sessionTimer = sessionTimer;
    // Enabled before the callbacks are registered, so the first resumed activity is timed.
    sessionTimer.setEnabled(true);
    ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
        new Application.ActivityLifecycleCallbacks() {
          @Override
          public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityTracker.onCreate(activity, savedInstanceState);
          }

          @Override
          public void onActivityStarted(Activity activity) {
            activityTracker.onStart(activity);
          }

          @Override
          public void onActivityResumed(Activity activity) {
            sessionTimer.onActivityResumed(activity);
          }

          @Override
          public void onActivityPaused(Activity activity) {
            sessionTimer.onActivityPaused(activity);
          }

          @Override
          public void onActivityStopped(Activity activity) {
            activityTracker.onStop(activity);
          }

          @Override
          public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
          }

          @Override
          public void onActivityDestroyed(Activity activity) {
          }
        });
    // Set only after the callbacks are in place. The update's settings arrive later, so a ready
    // SDK may still read default settings.
    ready = true;
    fetchUpdate(sessionTimer);
    // Events left unsent by an earlier run go out now.
    AlarmScheduler.schedule(0L);
  }

  private static void fetchUpdate(final SessionTimer sessionTimer) {
    new BackgroundTask() {
      @Override
      protected Object doInBackground() {
        StatsProtos.SessionStats.Builder stats = StatsProtos.SessionStats.newBuilder();
        // The stats are taken from the timer on the background thread, at the moment the task
        // runs.
        sessionTimer.fillStats(stats);
        UpdateRequest request = (UpdateRequest) UpdateRequest.newBuilder()
            .setSessionStats((StatsProtos.SessionStats) stats.build()).build();
        try {
          return UpdateFetcher.getInstance().fetchUpdate(request);
        } catch (Exception e) {
          SdkLog.warn("Couldn't read the update: " + e.getMessage());
          return null;
        }
      }

      @Override
      protected void onPostExecute(Object result) {
        // Settings are applied before the trigger rules.
        if (result != null) {
          UpdateResponse update = (UpdateResponse) result;
          AdController.Holder.INSTANCE.handleResponse(update.getSettings());
          TriggerManager.getInstance().setRules(update.getTriggerRules());
        }
      }
    }.execute();
  }
}
