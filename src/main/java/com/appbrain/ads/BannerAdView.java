/*
 * Renders one ad's data into an Android view and wires up its click handling. createView picks a
 * fit for the requested size, switching to the small layout or returning null when the full layout
 * doesn't fit. It then builds a tracking URL from the ad type and style and inflates the layout
 * with the ad's texts, icon and logo. Clicks go through showAd to AppLauncher, and app wall ads
 * also record an app event.
 */
package com.appbrain.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.appbrain.AdOptions;
import com.appbrain.util.DeviceInfo;
import com.appbrain.util.ImageUrls;

/**
 * An ad that is rendered into a view.
 */
public final class BannerAdView extends RenderedAd {
  private final Context context;
  private final int adType;
  private final int styleIndex;
  private final AdLayouts.Layout layout;
  private final AdOptions adOptions;
  private final AdData adData;
  private final boolean hasCustomLayout;

  /**
   * Handles a click on an ad and records an app event when isAppWallAd is set.
   */
  public static void showAd(@Nullable Activity activity, String packageName, String clickUrl,
      boolean isAppWallAd, String creative, int index, String url) {
    AppLauncher.handleClick(activity, clickUrl,
        new AppLauncher.ClickInfo(isAppWallAd, packageName, url, creative, index));
    if (isAppWallAd) {
      AppEventSender.getInstance().recordEvent(packageName, url, creative);
    }
  }

  BannerAdView(Context context, int adType, int styleIndex, AdLayouts.Layout layout,
               AdOptions adOptions, AdData adData, boolean hasCustomLayout) {
    this.context = context;
    this.adType = adType;
    this.styleIndex = styleIndex;
    this.layout = layout;
    this.adOptions = adOptions;
    this.adData = adData;
    this.hasCustomLayout = hasCustomLayout;
  }

  @Override
  public ViewResult createView(int width, int height) {
    // A custom layout is treated as fitting at any size; otherwise fitFor decides from the width
    // and height.
    int fit = hasCustomLayout ? Fit.FULL : fitFor(width, height);
    int adType;
    AdLayouts.Layout layout;
    switch (fit) {
      case Fit.SMALL:
        // The small fallback changes the type and layout but keeps the original style index.
        adType = 7;
        layout = AdLayouts.SMALL_LAYOUT;
        break;
      case Fit.NONE:
        return null;  // We can not show anything for this type of ad.
      default:
        adType = this.adType;
        layout = this.layout;
    }
    AdLayouts.Template templateData = AdLayouts.TEMPLATES[styleIndex];
    // Encodes type and style in one number, e.g. type 2 with style 3 gives 4096 + 2000 + 3 = 6099,
    // and type 7 with style 0 gives 11096.
    int ccId = 4096 + 1000 * adType + styleIndex;
    ClickUrlParams.Builder params = new ClickUrlParams.Builder().setCcId(ccId);
    // The ad-id index and placement are added only when the options carry an ad id.
    if (adOptions.getAdId() != null) {
      params.setAdIdIndex(adOptions.getAdId().getIndex());
      params.setPlacement(Placements.encode(adOptions.getPlacement()));
    }
    final String url = adData.trackingUrl + params.toString();
    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAd(DeviceInfo.getActivity(context), adData.packageName, adData.clickUrl,
            adData.isAppWallAd, adData.creative, adData.index, url);
        adOptions.onAdClicked();
      }
    };
    AdLayouts.Elements adElements =
        new AdLayouts.Elements(adData.title, adData.description, adData.iconUrl, onClickListener);
    String logoUrl = ImageUrls.resize(adData.logoUrl, height, ImageUrls.Dimension.HEIGHT);
    // Logo paths relative to the server root become absolute by prefixing the ad server endpoint.
    if (logoUrl.startsWith("/")) {
      logoUrl = Endpoints.AD_SERVER + logoUrl;
    }
    AdLayouts.RenderData data =
        new AdLayouts.RenderData(adElements, logoUrl, templateData, width, height);
    View v = layout.inflate(context, data);
    return new ViewResult(v, url);
  }
}
