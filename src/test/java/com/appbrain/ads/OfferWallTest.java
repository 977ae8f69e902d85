/*
 * Drives the offer wall through AdServiceImpl and through the JavaScript bridge that
 * OfferWallActivity puts on its WebView. The first test checks that calls, clicks and menu items
 * open nothing before start and the right page after it. The others feed the bridge gzipped,
 * base64 offer lists built by params, then check which offers it hands out and when the server
 * receives the single impression request. Waits go through TestSdk.await, and wallController
 * builds the wall activity with the ad server's offer wall url and the popup flag.
 */
package com.appbrain.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import adserver.StandInAdServer;

import com.appbrain.proto.ads.ImpressionRequest;
import com.appbrain.proto.ads.OfferList;
import com.appbrain.protocol.EventProtos;
import com.appbrain.util.SdkContext;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
  private final AdServiceImpl service = AdServiceImpl.getInstance();

  @Test
  public void wallOpensFromACallAClickAndAMenuItemOnceStarted() throws Exception {
    // Clears the ready flag and, by reflection, SdkContext's private context, so the library looks
    // unstarted.
    SdkState.getInstance().ready = false;
    Field context = SdkContext.class.getDeclaredField("context");
    context.setAccessible(true);
    context.set(SdkContext.get(), null);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    service.unityOfferWallButtonClick(activity);
    View button = new View(activity);
    service.setOfferWallClickListener(activity, button);
    button.performClick();
    // Before start, neither the Unity button call nor the click listener starts an activity.
    assertNull(shadowOf(activity).getNextStartedActivity());

    StandInAdServer.start();
    TestSdk.start();
    service.showOfferWall(activity);
    // After start, the wall's url points to the ad server's /offerwall page.
    assertTrue(page(shadowOf(activity).getNextStartedActivity())
        .startsWith(Endpoints.AD_SERVER + "/offerwall"));
    button.performClick();
    // A click through the listener marks the intent as coming from a click; the Unity call below
    // leaves the mark false.
    assertTrue(shadowOf(activity).getNextStartedActivity()
        .getBooleanExtra(OfferWallLauncher.EXTRA_FROM_CLICK, false));
    RoboMenuItem item = new RoboMenuItem();
    service.setOfferWallMenuItemClickListener(activity, item);
    item.click();
    // A menu item click adds as=menu to the page url.
    assertTrue(page(shadowOf(activity).getNextStartedActivity()).contains("as=menu"));
    service.unityOfferWallButtonClick(activity);
    assertFalse(shadowOf(activity).getNextStartedActivity()
        .getBooleanExtra(OfferWallLauncher.EXTRA_FROM_CLICK, true));
    TestSdk.await(() -> AdController.Holder.INSTANCE.getSetting("ow_enabled", null) != null);
    // Overwriting the stored set_ow_enabled with "false" after the settings arrive turns the wall
    // off, so the next Unity call starts nothing.
    SdkContext.get().getPreferences().edit().putString("set_ow_enabled", "false").commit();
    service.unityOfferWallButtonClick(activity);
    assertNull(shadowOf(activity).getNextStartedActivity());

    assertEquals("More apps", service.getOfferWallButtonLabel(activity));
    RuntimeEnvironment.setQualifiers("de");
    // Switching the qualifiers to German gives the translated label on the next call.
    assertEquals("Mehr Apps", service.getOfferWallButtonLabel(activity));
  }

  @Test
  public void bridgeShowsOffersNotInstalledAndSendsTheImpressionOnce() throws Exception {
    final StandInAdServer server = TestSdk.start();
    // The update's settings are stored first, so only the impression's answer can store it again.
    TestSdk.await(() -> AdController.Holder.INSTANCE.getSetting("ow_enabled", null) != null);
    SdkContext.get().getPreferences().edit().remove("set_ow_enabled").commit();
    // The installed package must be left out of the showable offers.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .installPackage(newPackage("org.example.installed"));
    Activity wall = wall(false);
    OfferWallBridge bridge = bridge(wall);
    bridge.setImpressionParams(params("test", "a", "org.example.installed", "b"));
    // Of three offered packages, the installed one is dropped; the second call gives "false", so
    // the offers are handed out only once.
    assertEquals(new JSONArray(Arrays.asList("{\"n\":\"a\"}", "{\"n\":\"b\"}")).toString(),
        bridge.getShowableOffers());
    assertEquals("false", bridge.getShowableOffers());
    // Waits both for the impression and for set_ow_enabled to be stored again from its answer.
    TestSdk.await(() -> !server.received("ai").isEmpty()
        && AdController.Holder.INSTANCE.getSetting("ow_enabled", null) != null);
    ImpressionRequest impression = (ImpressionRequest) server.received("ai").get(0);
    assertEquals(Arrays.asList("a", "b"), impression.getPackages());
    // The impression lists only the packages shown, but still counts the one installed.
    assertEquals(1, impression.getInstalledCount());

    // The click opens the market page of the first argument and sends an event named by the
    // second.
    bridge.appClicked("a", "gpid-a", "imp", "log", 0);
    assertEquals("market://details?id=a",
        shadowOf(wall).getNextStartedActivity().getData().toString());
    TestSdk.await(() -> server.received("ev").stream()
        .anyMatch(e -> ((EventProtos.AppEvent) e).getName().equals("gpid-a")));
    // openInBrowser returns false, yet it still starts a view intent for the url.
    assertFalse(bridge.openInBrowser("https://example.invalid/page"));
    assertEquals("https://example.invalid/page",
        shadowOf(wall).getNextStartedActivity().getData().toString());
    bridge.close();
    assertTrue(wall.isFinishing());
    // Closing finishes the activity and sends no second impression.
    assertEquals(1, server.received("ai").size());
  }

  @Test
  public void badParamsNoTrackingAndTimedImpressions() throws Exception {
    final StandInAdServer server = TestSdk.start();
    ActivityController<OfferWallActivity> badWall = wallController(false);
    OfferWallBridge bad = bridge(badWall.get());
    // Params that are not base64 leave the bridge with nothing to offer.
    bad.setImpressionParams("not base64 at all");
    assertEquals("false", bad.getShowableOffers());
    ActivityController<OfferWallActivity> nosendWall = wallController(false);
    OfferWallBridge nosend = bridge(nosendWall.get());
    nosend.setImpressionParams(params("nosend", "e"));
    nosend.getShowableOffers();
    // Pausing these two walls sends no impression, which the empty check further down confirms.
    badWall.pause();
    nosendWall.pause();
    OfferWallBridge untracked = bridge(wall(false));
    // With no-tracking set before the params, getShowableOffers gives "false".
    untracked.setNoTracking();
    untracked.setImpressionParams(params("test", "c"));
    assertEquals("false", untracked.getShowableOffers());
    OfferWallBridge optOut = bridge(wall(false));
    // getShowableOffers on another thread blocks in a timed wait until params arrive; the loop
    // spins until that thread is TIMED_WAITING, so the no-tracking call lands while it waits.
    Thread waiting = new Thread(optOut::getShowableOffers);
    waiting.start();
    while (waiting.isAlive() && waiting.getState() != Thread.State.TIMED_WAITING) {
      Thread.sleep(5);
    }
    optOut.setNoTracking();
    optOut.setImpressionParams(params("test", "f"));
    waiting.join();
    // The waiting call still sees the no-tracking flag set after it began.
    assertFalse(optOut.isTrackable());

    // A popup wall holds back its impression while it shows: 3 seconds of looper time plus a real
    // 300 ms send nothing, and the pause then sends exactly one, with a shown duration from 3000
    // up to 3500 ms.
    ActivityController<OfferWallActivity> popup = wallController(true);
    OfferWallBridge timed = bridge(popup.get());
    timed.setImpressionParams(params("test", "d"));
    assertEquals(1, new JSONArray(timed.getShowableOffers()).length());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    Thread.sleep(300);
    assertTrue(server.received("ai").isEmpty());
    popup.pause();
    TestSdk.await(() -> server.received("ai").size() == 1);
    long shown = ((ImpressionRequest) server.received("ai").get(0)).getShownDuration();
    assertTrue(String.valueOf(shown), shown >= 3000 && shown < 3500);
  }

  private static Activity wall(boolean popup) {
    return wallController(popup).get();
  }

  private static ActivityController<OfferWallActivity> wallController(boolean popup) {
    return Robolectric.buildActivity(OfferWallActivity.class, new Intent()
        .putExtra(OfferWallLauncher.EXTRA_URL, Endpoints.AD_SERVER + "/offerwall")
        .putExtra(OfferWallLauncher.EXTRA_POPUP, popup)).setup();
  }

  static OfferWallBridge bridge(Activity wall) {
    ViewGroup frame = wall.findViewById(android.R.id.content);
    // The WebView is the first child of the frame, which is the content view's first child; its
    // JavaScript interface under BRIDGE_NAME is the bridge.
    WebView web = (WebView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
    return (OfferWallBridge) shadowOf(web).getJavascriptInterface(OfferWallActivity.BRIDGE_NAME);
  }

  private static String page(Intent intent) {
    return intent.getStringExtra(OfferWallLauncher.EXTRA_URL);
  }

  private static String params(String suggest, String... packages) throws Exception {
    // Builds an OfferList with the suggest param and one offer per package whose JSON is
    // {"n":name}, then gzips it and base64-encodes it without line breaks, the form
    // setImpressionParams accepts.
    OfferList.Builder list = OfferList.newBuilder().setSuggestParam(suggest);
    for (String name : packages) {
      list.addOffer(name, "{\"n\":\"" + name + "\"}");
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    GZIPOutputStream gzip = new GZIPOutputStream(bytes);
    gzip.write(list.build().toByteArray());
    // Closing the gzip stream writes its trailer before the bytes are taken.
    gzip.close();
    return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
  }

  private static android.content.pm.PackageInfo newPackage(String name) {
    android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
    info.packageName = name;
    return info;
  }
}
