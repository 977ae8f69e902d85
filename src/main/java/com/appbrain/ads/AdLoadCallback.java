package com.appbrain.ads;

import android.content.Context;
import android.text.TextUtils;

import com.appbrain.AdOptions;
import com.appbrain.util.Callback;

final class AdLoadCallback implements Callback {
  final Callback delegate;
  final Context context;
  final AdOptions adOptions;

  AdLoadCallback(Callback delegate, Context context, AdOptions adOptions) {
    this.delegate = delegate;
    this.context = context;
    this.adOptions = adOptions;
  }

  @Override
  public final void onResult(Object result) {
    // A null result, or an ad that cannot be built, is still delivered to the delegate as null, so
    // the caller always gets exactly one callback.
    AdLoader.Result resultData = (AdLoader.Result) result;
    RenderedAd createdAd = null;
    if (resultData != null) {
      if (resultData.isWebAd()) {
        createdAd = WebAd.create(context, adOptions, resultData);
      } else {
        AdData adData = resultData.getAdData();
        if (adData != null) {
          // If we have data, try to create an ad we can show.
          AdLayouts.Layout customLayout = adOptions.getCustomLayout();
          AdLayouts.Layout layout;
          int adType;
          if (customLayout != null) {  // If there is a custom layout, use that.
            // Type 10 marks an ad with a custom layout. The BannerAdView created below then skips
            // fit checks because hasCustomLayout is true.
            adType = 10;
            layout = customLayout;
          } else {
            adType = adOptions.getAdType();
            // Fall back to a default type if the type is out of range or needs a logo that the
            // ad data doesn't have.
            boolean hasLogo = !TextUtils.isEmpty(adData.logoUrl);
            // Only types 0 to 3 are accepted from the options. Anything else, or a type that needs
            // a logo when the ad data has none, falls back to the default for whether a logo is
            // present.
            if (adType < 0 || adType >= 4 || (!hasLogo && AdLayouts.needsLogo(adType))) {
              adType = AdLayouts.defaultType(hasLogo);
            }
            layout = AdLayouts.layoutFor(adType);
          }
          int styleIndex = 0;
          // Layouts without style support always use style 0, which keeps the TEMPLATES index and
          // the click id within range.
          if (layout.supportsStyles()) {
            styleIndex = adOptions.getStyleIndex();
          }
          createdAd = new BannerAdView(context, adType, styleIndex, layout, adOptions, adData,
              customLayout != null);
        }
      }
    }
    delegate.onResult(createdAd);
  }
}
