/*
 * Checks the AdMob banner and interstitial mediation adapters under Robolectric. Each test builds
 * an adapter, passes it a JSON setting through loadBanner or requestInterstitialAd, and asserts on
 * the callbacks its listener records and on the view it exposes. Both listener factories append
 * into one list, so assertions read callbacks by their order of arrival.
 */
package com.appbrain.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.appbrain.b.LoadError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediationTest {
  /**
   * Holds callbacks from every listener in arrival order: strings for loaded, opened, closed and
   * left, and the LoadError value itself for failures. JUnit builds a fresh test instance for each
   * test method, so every test starts with this list empty.
   */
  private final List<Object> heard = new ArrayList<>();

  @Test
  public void bannerLoadsFromItsSettingAndIsSizedForTheScreen() {
    AdMobAppBrainBannerAdapter banner = new AdMobAppBrainBannerAdapter();
    assertTrue(banner.loadBanner(RuntimeEnvironment.getApplication(), "{\"adUnitId\": \"unit-1\"}",
        bannerListener()));
    // Index 0 is already filled when loadBanner returns, since AdView.loadAd calls onAdLoaded
    // synchronously.
    assertEquals("loaded", heard.get(0));
    // On the default screen the adapter picks a banner 50 dp tall.
    assertEquals(50, ((AdView) banner.getView()).getAdSize().getHeight());

    // With the large qualifier set, a newly built adapter picks a banner 90 dp tall instead.
    RuntimeEnvironment.setQualifiers("large");
    AdMobAppBrainBannerAdapter large = new AdMobAppBrainBannerAdapter();
    large.loadBanner(RuntimeEnvironment.getApplication(), "{\"adUnitId\": \"unit-1\"}",
        bannerListener());
    assertEquals(90, ((AdView) large.getView()).getAdSize().getHeight());
  }

  @Test
  public void aSettingThatIsNotJsonLoadsNothing() {
    assertFalse(new AdMobAppBrainBannerAdapter().loadBanner(RuntimeEnvironment.getApplication(),
        "unit-1", bannerListener()));
    new AdMobAppBrainInterstitialAdapter().requestInterstitialAd(
        RuntimeEnvironment.getApplication(), "{", interstitialListener());
    assertEquals(LoadError.ERROR, heard.get(0));
  }

  @Test
  public void interstitialShowsOnlyOnceLoadedAndNotAfterDestroy() {
    AdMobAppBrainInterstitialAdapter interstitial = new AdMobAppBrainInterstitialAdapter();
    // Nothing has been requested yet, so the adapter refuses to show.
    assertFalse(interstitial.showInterstitial());
    interstitial.requestInterstitialAd(RuntimeEnvironment.getApplication(),
        "{\"adUnitId\": \"unit-2\"}", interstitialListener());
    assertTrue(interstitial.showInterstitial());
    // Showing added the opened callback right after loaded.
    assertEquals("[loaded, opened]", heard.toString());
    interstitial.onDestroy();
    // After onDestroy the adapter refuses to show, even though the ad had loaded.
    assertFalse(interstitial.showInterstitial());
  }

  @Test
  public void onlyTheNoFillCodeMapsToNoFill() {
    AdMobAppBrainBannerAdapter banner = new AdMobAppBrainBannerAdapter();
    banner.loadBanner(RuntimeEnvironment.getApplication(), "{\"adUnitId\": \"u\"}",
        bannerListener());
    AdView view = (AdView) banner.getView();
    view.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    // ERROR_CODE_NO_FILL is 3, so 4 stands for any other failure code.
    view.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL + 1);
    // Index 0 holds the loaded callback from loadBanner, so the two failures land at indexes 1 and
    // 2.
    assertSame(LoadError.NO_FILL, heard.get(1));
    assertSame(LoadError.ERROR, heard.get(2));
  }

  private AppBrainBannerAdapter.BannerListener bannerListener() {
    return new AppBrainBannerAdapter.BannerListener() {
      @Override
      public void onAdLoaded() {
        heard.add("loaded");
      }

      @Override
      public void onAdFailedToLoad(LoadError error) {
        heard.add(error);
      }

      @Override
      public void onAdOpened() {
        heard.add("opened");
      }
    };
  }

  private AppBrainInterstitialAdapter.InterstitialListener interstitialListener() {
    return new AppBrainInterstitialAdapter.InterstitialListener() {
      @Override
      public void onAdLoaded() {
        heard.add("loaded");
      }

      @Override
      public void onAdFailedToLoad(LoadError error) {
        heard.add(error);
      }

      @Override
      public void onAdOpened() {
        heard.add("opened");
      }

      @Override
      public void onAdClosed() {
        heard.add("closed");
      }

      @Override
      public void onAdLeftApplication() {
        heard.add("left");
      }
    };
  }
}
