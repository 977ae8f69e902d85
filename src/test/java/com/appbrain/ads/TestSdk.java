package com.appbrain.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.StandInAdServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/** Starts the library on the stand-in ad server, and waits for its background work. */
final class TestSdk {
  private TestSdk() {
  }

  /** The library's wall clock (Robolectric's, which starts near 0) is set to this at start. */
  static final long NOW = 1_800_000_000_000L;

  static StandInAdServer start() throws Exception {
    // Robolectric's clock only moves forward, so it is advanced only when it is still behind NOW.
    long clock = ShadowSystem.currentTimeMillis();
    if (clock < NOW) {
      ShadowSystemClock.advanceBy(Duration.ofMillis(NOW - clock));
    }
    StandInAdServer server = StandInAdServer.start();
    // Requests recorded by earlier tests are dropped, so received() counts only this test's.
    server.clear();
    SdkState.getInstance().init(RuntimeEnvironment.getApplication());
    return server;
  }

  /** Runs the main looper until the condition holds, for at most ten seconds. */
  static void await(Callable<Boolean> condition) throws Exception {
    // 1000 rounds of 10 ms give about ten seconds of real time. The main looper is idled each
    // round so callbacks posted from background work run.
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
