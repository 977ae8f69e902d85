package com.appbrain.util;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs its tasks one at a time, in the order they were given, off the main thread.
 */
public final class SerialExecutor implements Executor {
  private final ArrayDeque tasks = new ArrayDeque();
  private Runnable active;

  @Override
  public synchronized void execute(final Runnable task) {
    tasks.offer(new Runnable() {
      @Override
      public void run() {
        try {
          task.run();
        } finally {
          // In finally, so the queue keeps moving even when a task throws.
          runNext();
        }
      }
    });
    // Starts a chain only when none runs; otherwise the running task's finally picks this one up.
    if (active == null) {
      runNext();
    }
  }

  private synchronized void runNext() {
    active = (Runnable) tasks.poll();
    if (active != null) {
      BackgroundTask.runInBackground(active);
    }
  }
}
