package com.appbrain.ads;

import android.content.Context;

import com.appbrain.AdOptions;
import com.appbrain.proto.ads.AdSource;
import com.appbrain.util.DeviceInfo;

/**
 * Decides whether an interstitial may show now, and shows it.
 */
public final class InterstitialManager {
  /**
   * The instance is made when Holder is first touched, not when InterstitialManager loads.
   */
  public static final class Holder {
    public static final InterstitialManager INSTANCE = new InterstitialManager();
  }

  /** The moment of asking, and when offers were last shown and clicked. */
  public static final class Conditions {
    final long now;
    final long lastShown;
    final long lastClicked;

    Conditions(long now, long lastShown, long lastClicked) {
      this.now = now;
      this.lastShown = lastShown;
      this.lastClicked = lastClicked;
    }
  }

  private InterstitialManager() {
  }

  public static Conditions currentConditions() {
    AdController controller = AdController.Holder.INSTANCE;
    return new Conditions(System.currentTimeMillis(), controller.getLastShown(),
        controller.getLastClicked());
  }

  /**
   * No interstitial within the server's interstitial_interval (one minute by default) of the last
   * offers shown or clicked; 0 means never.
   */
  public boolean shouldShow(Conditions conditions) {
    long interval = AdController.Holder.INSTANCE.getLongSetting("interstitial_interval", 60000);
    // The later of the last show and the last click counts. With 60000 ms, a show at time 1000
    // lets the next one through from now = 61000. If both times are 0, it shows at once.
    long last = Math.max(conditions.lastShown, conditions.lastClicked);
    return last == 0 || conditions.now - last >= interval;
  }

  /** Opens the offer wall as a popup and records the show. */
  public boolean show(Context context, AdOptions options) {
    OfferWallLauncher.Request request =
        new OfferWallLauncher.Request(new AdRequestOptions(options), AdSource.INTERSTITIAL);
    request.popup = true;
    OfferWallLauncher.show(DeviceInfo.getActivity(context), request);
    AdController.onOfferWallShown();
    // Always true, whatever the launch did.
    return true;
  }
}
