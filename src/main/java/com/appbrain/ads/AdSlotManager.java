package com.appbrain.ads;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.appbrain.AdOptions;
import com.appbrain.proto.ads.AdSource;
import com.appbrain.util.Callback;

/**
 * The ad rows of one list: how many there are for its items, where they stand, and their views,
 * each filled once its ad has loaded.
 */
final class AdSlotManager {
  private final Context context;
  private final AdLayoutConfig config;
  private final AdSource source;
  private final AdOptions options;
  private final SparseArray<View> views = new SparseArray<View>();
  private int adCount;

  AdSlotManager(Context context, AdLayoutConfig config, AdSource source) {
    this.context = context;
    this.config = config;
    this.source = source;
    // The rows use the config's layout; null leaves the layout to the library.
    this.options = new AdOptions().setCustomLayout(config.customLayout);
  }

  /** An ad row stands only where at least as many items as its position asks come before it. */
  void setItemCount(int itemCount) {
    adCount = 0;
    while (adCount < config.maxNumberOfAds
        && config.adPosition(adCount) - adCount <= itemCount) {
      adCount++;
    }
  }

  int getAdCount() {
    return adCount;
  }

  /** The wrapped adapter's position, or -1 for an ad row. */
  int toWrappedPosition(int position) {
    // Ad positions rise with i, so counting those below the position gives the shift. With ads at
    // 2 and 8, position 7 maps to 6 and position 8 is an ad.
    int adsBefore = 0;
    for (int i = 0; i < adCount; i++) {
      int adPosition = config.adPosition(i);
      if (adPosition == position) {
        return -1;
      } else if (adPosition < position) {
        adsBefore++;
      }
    }
    return position - adsBefore;
  }

  /** The row's view; it starts empty and shows its ad once loaded. Each row gets another offer. */
  View getAdView(int position) {
    View view = views.get(position);
    if (view == null) {
      final FrameLayout row = new FrameLayout(context);
      // Cached by position, so asking again for a row returns the same frame and starts no second
      // load.
      views.put(position, row);
      // views.size() - 1 counts the rows made so far, so each new row asks for the next offer.
      // reset starts this count at 0 again.
      AdLoader.load(source, views.size() - 1, new AdLoadCallback(new Callback() {
        @Override
        public void onResult(Object result) {
          if (result != null) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = Math.round(72 * context.getResources().getDisplayMetrics().density);
            RenderedAd.ViewResult rendered = ((RenderedAd) result).createView(width, height);
            // A row whose ad fails to load or won't render stays an empty frame.
            if (rendered != null) {
              row.addView(rendered.view);
            }
          }
        }
      }, context, options));
      view = row;
    }
    return view;
  }

  void reset() {
    views.clear();
    adCount = 0;
  }
}
