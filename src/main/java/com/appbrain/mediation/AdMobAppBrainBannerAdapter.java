/*
 * Loads an AdMob banner for the adUnitId in a JSON setting, sized full width and 50 or 90 dp high
 * by screen size, and forwards load, failure and open events to the given BannerListener. getView
 * and the lifecycle methods all use the AdView that loadBanner creates, so they rely on a
 * successful loadBanner first.
 */
package com.appbrain.mediation;

import android.content.Context;
import android.view.View;

import com.appbrain.util.DeviceInfo;
import com.appbrain.b.LoadError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link AppBrainBannerAdapter} implementation that loads banners through AdMob.
 */
public class AdMobAppBrainBannerAdapter implements AppBrainBannerAdapter {
  private static final String tag = AdMobAppBrainBannerAdapter.class.getSimpleName();
  private AdView adView;

  /**
   * Large screens get a 90 dp tall full-width banner, others 50 dp.
   */
  public static AdSize calcAdSize(Context context) {
    if (DeviceInfo.isLargeScreen(context)) {
      return new AdSize(AdSize.FULL_WIDTH, 90);
    }
    return new AdSize(AdSize.FULL_WIDTH, 50);
  }

  @Override
  public boolean loadBanner(final Context context, String setting, final BannerListener listener) {
    // Invalid JSON or a missing adUnitId makes loadBanner return false without creating a view or
    // calling the listener.
    String adUnitId;
    try {
      adUnitId = new JSONObject(setting).getString("adUnitId");
    } catch (JSONException e) {
      return false;
    }
    adView = new AdView(context);
    adView.setAdUnitId(adUnitId);
    adView.setAdSize(calcAdSize(context));
    adView.setAdListener(new AdListener() {
      public final void onAdLoaded() {
        listener.onAdLoaded();
      }

      public final void onAdFailedToLoad(int errorCode) {
        // Only AdMob's no-fill code maps to NO_FILL; every other code becomes ERROR.
        listener.onAdFailedToLoad(errorCode == AdRequest.ERROR_CODE_NO_FILL
            ? LoadError.NO_FILL : LoadError.ERROR);
      }

      public final void onAdOpened() {
        listener.onAdOpened();
      }
    });
    adView.loadAd(new AdRequest.Builder().build());
    return true;
  }

  @Override
  public View getView() {
    return adView;
  }

  @Override
  public void onResume() {
    // adView stays null until loadBanner creates it.
    adView.resume();
  }

  @Override
  public void onPause() {
    adView.pause();
  }

  @Override
  public void onDestroy() {
    adView.destroy();
  }
}
