package com.appbrain.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.appbrain.AdListAdapter;

/**
 * Where ad rows go in a list, and the layout they are shown in.
 */
final class AdLayoutConfig {
  /** The app's layout, or null for the library's. */
  final AdLayouts.Layout customLayout;
  /** The first list position an ad row may take. */
  final int minListIndex;
  /**
   * The most ad rows a list gets, however many items it has.
   */
  final int maxNumberOfAds;
  /** The number of the app's items between two ad rows. */
  final int startCount;

  /** The library's layout: ad rows at positions 2, 8 and 14. */
  AdLayoutConfig() {
    this(null, 2, 3, 5);
  }

  private AdLayoutConfig(AdLayouts.Layout customLayout, int minListIndex, int maxNumberOfAds,
                         int startCount) {
    this.customLayout = customLayout;
    this.minListIndex = minListIndex;
    this.maxNumberOfAds = maxNumberOfAds;
    this.startCount = startCount;
  }

  static AdLayoutConfig create(AdListAdapter.AdLayoutCreator creator, int minListIndex,
                               int maxNumberOfAds, int startCount) {
    // A creator always becomes an app layout, so these rows never use style templates.
    return new AdLayoutConfig(AdLayouts.custom(creator), minListIndex, maxNumberOfAds, startCount);
  }

  /** The list position of ad row number index. */
  int adPosition(int index) {
    // Each ad row is followed by startCount items. With 2 and 5, index 2 gives 2 + 2 × 6 = 14.
    return minListIndex + index * (startCount + 1);
  }

  /** The app's layout resource as the ad row's layout. */
  static final class ResourceLayoutCreator implements AdListAdapter.AdLayoutCreator {
    private final int layoutId;

    ResourceLayoutCreator(Context context, int layoutId) {
      this.layoutId = layoutId;
    }

    @Override
    public View createLayout(Context context) {
      // A null root drops the layout's own root layout attributes.
      return LayoutInflater.from(context).inflate(layoutId, null);
    }
  }
}
