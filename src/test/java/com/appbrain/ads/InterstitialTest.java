/*
 * Exercises the interstitial flow of AdServiceImpl under Robolectric. One test shows a popup,
 * checks its colored and padded frame, and checks the spacing between shows. The other leaves and
 * returns to an app to find when a return opens one. Each test starts the library through
 * TestSdk.start and moves time by idling the main looper rather than by waiting. comesBackAfter
 * wraps the leave, wait and return cycle and reports whether the started activity carried the
 * popup extra.
 */
package com.appbrain.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.appbrain.AdService;
import com.appbrain.util.SdkContext;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
  private final AdServiceImpl service = AdServiceImpl.getInstance();

  @Test
  public void interstitialShowsFramedAndNotTwiceWithinTheLimit() throws Exception {
    TestSdk.start();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Set before showing, so the launched OfferWallActivity builds its frame with this color and
    // size.
    service.setPopupBorder(Color.RED, AdService.BorderSize.LARGE);
    assertTrue(service.showInterstitial(activity));
    Intent popup = shadowOf(activity).getNextStartedActivity();
    assertTrue(popup.getBooleanExtra(OfferWallLauncher.EXTRA_POPUP, false));
    // Robolectric only records the started intent, so the test builds the popup activity from it
    // by hand; the content view's first child is the frame.
    View frame = ((ViewGroup) Robolectric.buildActivity(OfferWallActivity.class, popup).setup()
        .get().findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(Color.RED, ((ColorDrawable) frame.getBackground()).getColor());
    // LARGE is expected to give 12 dp of padding, so on a density of 2.0 this is 24 pixels.
    assertEquals(Math.round(12 * activity.getResources().getDisplayMetrics().density),
        frame.getPaddingLeft());

    // Right after one show, both the check and the maybe-show refuse, and no activity is started.
    assertFalse(service.shouldShowInterstitial(activity));
    assertFalse(service.maybeShowInterstitial(activity));
    assertNull(shadowOf(activity).getNextStartedActivity());
    // Moving the looper clock past a minute lets the next maybe-show succeed.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    assertTrue(service.maybeShowInterstitial(activity));
  }

  @Test
  public void comingBackAfterTheRuleMinimumShowsAnInterstitial() throws Exception {
    TestSdk.start();
    // Waits until the update's settings are stored before the app is left and returned to.
    TestSdk.await(() -> AdController.Holder.INSTANCE.getSetting("ow_enabled", null) != null);
    ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
    // A 20-second absence opens nothing, while the 40-second return below opens one, so the rule's
    // minimum lies between the two.
    assertFalse(comesBackAfter(app, 20));
    // NEVER blocks a 40-second return that would otherwise open an interstitial.
    service.setReturnToAppInterstitial(AdService.ReturnToAppConfig.NEVER);
    assertFalse(comesBackAfter(app, 40));
    // Passing null resets the choice, and the stored usrcmbtr_conf then reads 0.
    service.setReturnToAppInterstitial(null);
    assertEquals(0, SdkContext.get().getPreferences().getInt("usrcmbtr_conf", -1));
    // Leaves the app and then opens the offer wall itself during the wait; no interstitial may
    // start while the wall is in front.
    app.pause().stop();
    TestSdk.await(() -> SdkContext.get().getPreferences().getLong("usrcmbtr_timestamp", 0) != 0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
    ActivityController<OfferWallActivity> wall = Robolectric.buildActivity(OfferWallActivity.class,
        new Intent().putExtra(OfferWallLauncher.EXTRA_URL, "about:blank")).setup();
    // A real sleep lets background work finish before the looper is drained.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    wall.pause().stop();
    app.restart().resume();
    // Returning to the app's own activity after 40 seconds still opens an interstitial.
    assertTrue(comesBackAfter(app, 40));
  }

  /** Leaves the app for the given seconds and tells whether an interstitial opened on return. */
  private static boolean comesBackAfter(ActivityController<Activity> app, int seconds)
      throws Exception {
    app.pause().stop();
    // Stopping stores the leave time in usrcmbtr_timestamp on a background thread, and it must
    // land before the clock moves.
    TestSdk.await(() -> SdkContext.get().getPreferences().getLong("usrcmbtr_timestamp", 0) != 0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    app.restart().resume();
    // The decision comes from background work, so this polls 30 times, 10 ms apart, draining the
    // looper each time; it gives false if nothing started within about 300 ms.
    for (int i = 0; i < 30; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
      Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      if (started != null) {
        // A started activity without the popup extra counts as no interstitial.
        return started.getBooleanExtra(OfferWallLauncher.EXTRA_POPUP, false);
      }
    }
    return false;
  }
}
