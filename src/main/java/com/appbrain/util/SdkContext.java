package com.appbrain.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The application context the SDK runs in, its preferences and its main thread.
 */
public final class SdkContext {
  private static final SdkContext INSTANCE = new SdkContext();

  /**
   * Bound to the main looper, so posted work always runs there.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Volatile so an init on one thread is seen on others; null until init, so getPreferences throws
   * before it.
   */
  private volatile Context context;

  public static SdkContext get() {
    return INSTANCE;
  }

  private SdkContext() {
  }

  /** Keeps the application context, never an activity, so no screen is held after it closes. */
  public void init(Context context) {
    this.context = context.getApplicationContext();
  }

  public Context getContext() {
    return context;
  }

  public SharedPreferences getPreferences() {
    // Every call opens the same "ads_sdk" file, private to the app.
    return context.getSharedPreferences("ads_sdk", Context.MODE_PRIVATE);
  }

  /** Runs the task on the main thread, after what is already queued there. */
  public void execute(Runnable task) {
    mainHandler.post(task);
  }

  /** Writes asynchronously; readers of the same preferences see the new values at once. */
  public static void apply(SharedPreferences.Editor editor) {
    editor.apply();
  }
}
