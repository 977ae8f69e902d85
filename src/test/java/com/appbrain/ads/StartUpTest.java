/*
 * Covers what start-up and session tracking send and store. TestSdk.start brings the library up on
 * the test ad server, and the tests then wait on the server's received requests or on stored
 * preferences. Further tests cover session timing on a moved Robolectric clock, the install vector
 * built from packages put into the shadow package manager, user data in ClientInfo, failure modes
 * of UpdateFetcher, and the message wire format. stats reads the timer into a fresh SessionStats,
 * and assertAbout allows up to 500 ms above the expected value.
 */
package com.appbrain.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import adserver.StandInAdServer;

import com.appbrain.AppBrainUserData;
import com.appbrain.message.MessageParseException;
import com.appbrain.proto.common.ClientInfo;
import com.appbrain.protocol.EventProtos;
import com.appbrain.protocol.StatsProtos;
import com.appbrain.protocol.update.UpdateRequest;
import com.appbrain.util.SdkContext;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
  @Test
  public void startSendsUpdateWithClientInfoAndStoresSettings() throws Exception {
    final StandInAdServer server = TestSdk.start();
    assertTrue(SdkState.getInstance().isReady());
    // The settings come back after start; waits until interstitial_interval is stored as "60000".
    TestSdk.await(() -> "60000".equals(
        AdController.Holder.INSTANCE.getSetting("interstitial_interval", null)));
    List<UpdateRequest> updates = server.received("up");
    // Start sends exactly one update, carrying the app's package, the language and session stats.
    assertEquals(1, updates.size());
    ClientInfo info = updates.get(0).getClientInfo();
    assertEquals(RuntimeEnvironment.getApplication().getPackageName(), info.getPackageName());
    assertEquals("en", info.getLanguage());
    assertTrue(updates.get(0).getSessionStats() != null);
  }

  @Test
  public void foregroundTimeAddsUpAndAnAbsenceOfHalfAnHourStartsANewSession() throws Exception {
    TestSdk.start();
    final SessionTimer timer = SdkState.getInstance().sessionTimer;
    ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
    // The session start is filled in by background work after the activity resumes.
    TestSdk.await(() -> stats(timer).getSessionStart() != 0);
    long firstStart = stats(timer).getSessionStart();
    settle();

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    activity.pause();
    // After a pause, the total foreground time is stored in sest_totta; 15 seconds of looper time
    // gives at least 15000.
    TestSdk.await(() -> prefs().getLong("sest_totta", 0) >= 15000);
    assertAbout(15000, stats(timer).getSessionDuration());

    // 31 minutes away is more than half an hour, so the resume starts a new session and its
    // duration restarts near 0.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
    activity.resume();
    TestSdk.await(() -> stats(timer).getSessionStart() != firstStart
        && stats(timer).getSessionStart() != 0);
    assertAbout(0, stats(timer).getSessionDuration());
    settle();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    activity.pause();
    TestSdk.await(() -> prefs().getLong("sest_totta", 0) >= 20000);
    // The stored total keeps adding across sessions, 15000 plus 5000 making 20000, while the
    // session duration holds only the new session's 5000.
    assertAbout(20000, prefs().getLong("sest_totta", 0));
    assertAbout(5000, stats(timer).getSessionDuration());
  }

  /**
   * fillStats with an activity resumed starts a preference write of the total on the shared
   * background pool; one that read the older total could land after the next pause's write.
   */
  private static void settle() throws InterruptedException {
    Thread.sleep(200);
  }

  /** Lifecycle calls move Robolectric's clock by a few milliseconds. */
  private static void assertAbout(long expected, long actual) {
    assertTrue(expected + " ~ " + actual, actual >= expected && actual < expected + 500);
  }

  @Test
  public void installVectorCountsPlayInstallsAndTravelsInClientInfo() throws Exception {
    long now = TestSdk.NOW;
    // The four packages are 60 days old from the store, 10 days old from another installer, an
    // hour old from the store with the system flag, and a second old with no installer. The result
    // counts three, one of them in seven days and two in thirty, with one flagged.
    install("org.example.old", "com.android.vending", now - 60L * 24 * 3600 * 1000, false);
    install("org.example.month", "com.google.android.feedback", now - 10L * 24 * 3600 * 1000, false);
    install("org.example.flagged8370471", "com.android.vending", now - 3600 * 1000, true);
    install("org.example.sideloaded", null, now - 1000, false);
    final StandInAdServer server = TestSdk.start();
    // Reading the value starts the count; the wait then holds until pref_ac is stored as 3.
    InstallVectorPrefs.getInstance().getValue();
    TestSdk.await(() -> prefs().getInt("pref_ac", -1) == 3);

    InstallVectorPrefs.VectorData stored =
        (InstallVectorPrefs.VectorData) InstallVectorPrefs.getInstance().load(prefs());
    assertEquals(1, stored.getInstallCount7());
    assertEquals(2, stored.getInstallCount30());
    // The earliest install is the 60-day-old package.
    assertEquals(now - 60L * 24 * 3600 * 1000, stored.getEarliestInstall());
    assertEquals(1, stored.getFlags()[0]);

    // Any event carries ClientInfo with the same install count and flagged count.
    AppEventSender.getInstance().recordValidUrl("vector", "org.example", "Probe");
    TestSdk.await(() -> !server.received("ev").isEmpty());
    ClientInfo info = ((EventProtos.AppEvent) server.received("ev").get(0)).getClientInfo();
    assertEquals(3, info.getInstallCount());
    assertEquals(1, info.getFlaggedCount());
  }

  @Test
  public void userDataAndTheChildDirectedFlagReachTheServer() throws Exception {
    final StandInAdServer server = TestSdk.start();
    AdServiceImpl.getInstance().setUserData(
        AppBrainUserData.create().setAge(30).setGender(AppBrainUserData.Gender.FEMALE));
    AdServiceImpl.getInstance().tagForChildDirectedTreatment(true);
    AppEventSender.getInstance().recordValidUrl("user", "org.example", "Probe");
    TestSdk.await(() -> !server.received("ev").isEmpty());
    ClientInfo info = ((EventProtos.AppEvent) server.received("ev").get(0)).getClientInfo();
    // The user data and the flag are reset before the assertions, so a failing assertion does not
    // leave them set on the singleton for later tests.
    AdServiceImpl.getInstance().setUserData(null);
    AdServiceImpl.getInstance().tagForChildDirectedTreatment(false);
    assertEquals(30, info.getUserAge());
    assertEquals("FEMALE", info.getUserGender());
    assertTrue(info.isChildDirected());
  }

  @Test
  public void anAnswerThatIsNoMessageFailsAndNoAnswerGivesNull() throws Exception {
    StandInAdServer server = TestSdk.start();
    UpdateRequest request = (UpdateRequest) UpdateRequest.newBuilder().build();
    // A broken answer makes fetchUpdate throw MessageParseException, while a server that is down
    // gives null.
    server.setBroken(true);
    try {
      UpdateFetcher.getInstance().fetchUpdate(request);
      fail("a broken answer must not parse");
    } catch (MessageParseException expected) {
      // The caller tells a bad answer from none.
    } finally {
      server.setBroken(false);
    }
    server.down();
    try {
      assertNull(UpdateFetcher.getInstance().fetchUpdate(request));
    } finally {
      server.up();
    }
  }

  @Test
  public void messagesRoundTripThroughWireFormat() throws Exception {
    StatsProtos.SessionStats stats = (StatsProtos.SessionStats) StatsProtos.SessionStats.newBuilder()
        .setSessionStart(1234567890123L).setSessionDuration(-1).build();
    UpdateRequest sent = (UpdateRequest) UpdateRequest.newBuilder()
        .setClientInfo((ClientInfo) ClientInfo.newBuilder().setPackageName("ü.app").addLocale("a")
            .addLocale("b").setChildDirected(true).build())
        .setSessionStats(stats).build();
    UpdateRequest read = (UpdateRequest) UpdateRequest.parser().parse(sent.toByteArray());
    assertEquals("ü.app", read.getClientInfo().getPackageName());
    assertEquals(2, read.getClientInfo().getLocales().size());
    assertTrue(read.getClientInfo().isChildDirected());
    assertEquals(1234567890123L, read.getSessionStats().getSessionStart());
    assertEquals(-1, read.getSessionStats().getSessionDuration());
  }

  private static StatsProtos.SessionStats stats(SessionTimer timer) {
    StatsProtos.SessionStats.Builder builder = StatsProtos.SessionStats.newBuilder();
    // fillStats copies the timer's current session start and duration into the builder.
    timer.fillStats(builder);
    return (StatsProtos.SessionStats) builder.build();
  }

  private static SharedPreferences prefs() {
    return SdkContext.get().getPreferences();
  }

  /**
   * Puts a package with a first install time, an optional system flag and an installer name into
   * the shadow package manager.
   */
  private static void install(String name, String installer, long installedAt, boolean system) {
    PackageInfo info = new PackageInfo();
    info.packageName = name;
    info.firstInstallTime = installedAt;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = name;
    info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    RuntimeEnvironment.getApplication().getPackageManager()
        .setInstallerPackageName(name, installer);
  }
}
