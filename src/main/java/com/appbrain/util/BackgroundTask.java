package com.appbrain.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Work off the main thread whose result is handed back on the main thread.
 */
public abstract class BackgroundTask {
  /** Daemon threads, so that pending SDK work never keeps the process alive. */
  private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
    @Override
    public Thread newThread(Runnable task) {
      Thread thread = new Thread(task, "sdk-background");
      thread.setDaemon(true);
      return thread;
    }
  });

  protected abstract Object doInBackground();

  protected void onPostExecute(Object result) {
  }

  /**
   * onPostExecute runs on the main thread after doInBackground returns; an exception in
   * doInBackground means it never runs.
   */
  public final void execute(Void... unused) {
    runInBackground(new Runnable() {
      @Override
      public void run() {
        final Object result = doInBackground();
        SdkContext.get().execute(new Runnable() {
          @Override
          public void run() {
            onPostExecute(result);
          }
        });
      }
    });
  }

  /**
   * Tasks given here run in parallel on the shared pool, idle threads being reused.
   */
  public static void runInBackground(Runnable task) {
    EXECUTOR.execute(task);
  }
}
