package com.appbrain.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.StandInAdServer;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Starts the library on the stand-in ad server, and waits for its background work. */
final class TestSdk {
  private TestSdk() {
  }

  static StandInAdServer start() throws Exception {
    StandInAdServer server = StandInAdServer.start();
    server.clear();
    SdkState.getInstance().init(RuntimeEnvironment.getApplication());
    return server;
  }

  /** Runs the main looper until the condition holds, for at most ten seconds. */
  static void await(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 1000; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) {
        return;
      }
      Thread.sleep(10);
    }
    fail("condition not met in time");
  }
}
