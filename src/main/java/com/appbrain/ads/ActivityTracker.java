/*
 * Tracks which activities are started and not yet stopped, and stores in shared preferences when
 * the last one stopped, so that a later start can measure how long the app was in the background
 * and test USER_COMEBACK trigger rules against it. Each lifecycle callback hands its work to one
 * SerialExecutor, and the visibleActivities set is only touched inside those runnables. A start
 * with no saved state clears the stored time, so a fresh launch is not counted as a comeback.
 */
package com.appbrain.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.appbrain.protocol.config.TriggerRule;
import com.appbrain.util.SdkContext;
import com.appbrain.util.SerialExecutor;

import java.util.HashSet;
import java.util.Set;

final class ActivityTracker {
  private final SerialExecutor executor = new SerialExecutor();
  private final Set visibleActivities = new HashSet();

  @UiThread
  final void onCreate(final Activity activity, final Bundle savedInstanceState) {
    executor.execute(new Runnable() {
      @Override
      public final void run() {
        if (savedInstanceState == null) {
          clearBackgroundTimestamp();
        }
      }
    });
  }

  @UiThread
  final void onStart(final Activity activity) {
    final boolean sdkActivity = ActivityUtils.isSdkActivity(activity);
    executor.execute(new Runnable() {
      @Override
      public final void run() {
        // A stored 0 means no background time was recorded, so the elapsed time stays 0 and never
        // reaches the minimum of at least 5000 ms.
        long backgroundTime = SdkContext.get().getPreferences().getLong("usrcmbtr_timestamp", 0L);
        if (backgroundTime != 0) {
          backgroundTime = System.currentTimeMillis() - backgroundTime;
        }
        final long finalBackgroundTime = backgroundTime;
        visibleActivities.add(activity);
        // Cleared after reading so that the next background period is measured from a new stop.
        clearBackgroundTimestamp();
        // SDK activities still count as visible above but never fire comeback triggers.
        if (!sdkActivity) {
          TriggerManager.getInstance().handleTrigger(activity, TriggerRule.Type.USER_COMEBACK,
              new TriggerManager.Condition() {
            @Override
            public final boolean isMet(TriggerRule userComeback) {
              // A rule minimum below 5000 ms is raised: with a minimum of 3000 and 8000 ms away,
              // 8000 >= 5000 so the condition is met.
              long minimumTime = Math.max(userComeback.getTiming().getMinimumMillis(), 5000L);
              return finalBackgroundTime >= minimumTime;
            }
          });
        }
      }
    });
  }

  @UiThread
  final void onStop(final Activity activity) {
    executor.execute(new Runnable() {
      @Override
      public final void run() {
        visibleActivities.remove(activity);
        if (visibleActivities.isEmpty()) {
          // Remember when the app went to the background.
          SharedPreferences prefs = SdkContext.get().getPreferences();
          // Only written when unset, so the first moment the app went to the background is kept.
          if (prefs.getLong("usrcmbtr_timestamp", 0L) == 0L) {
            SdkContext.apply(prefs.edit().putLong("usrcmbtr_timestamp", System.currentTimeMillis()));
          }
        }
      }
    });
  }

  @WorkerThread
  private static void clearBackgroundTimestamp() {
    SharedPreferences prefs = SdkContext.get().getPreferences();
    // Skips the editor write when there is nothing to remove.
    if (prefs.getLong("usrcmbtr_timestamp", 0L) != 0L) {
      SdkContext.apply(prefs.edit().remove("usrcmbtr_timestamp"));
    }
  }
}
