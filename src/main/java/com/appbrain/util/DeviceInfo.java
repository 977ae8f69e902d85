package com.appbrain.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Looper;

/**
 * Facts of the device and the screen a context belongs to.
 */
public final class DeviceInfo {
  private DeviceInfo() {
  }

  /** The activity behind the context, or null for an application or service context. */
  public static Activity getActivity(Context context) {
    // Unwraps wrappers until an Activity turns up; a context that wraps nothing ends the walk.
    while (context instanceof ContextWrapper) {
      if (context instanceof Activity) {
        return (Activity) context;
      }
      context = ((ContextWrapper) context).getBaseContext();
    }
    return null;
  }

  /** Runs the task now when on the main thread, else posts it there. */
  public static void runOnUiThread(Runnable task) {
    // Compares loopers, so a background thread with its own looper still posts.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      task.run();
    } else {
      SdkContext.get().execute(task);
    }
  }

  public static boolean isLargeScreen(Context context) {
    int size = context.getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK;
    // LARGE and XLARGE count; SMALL, NORMAL and UNDEFINED don't.
    return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }
}
