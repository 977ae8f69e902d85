package com.appbrain.ads;

import android.graphics.Color;
import android.view.View;

import com.appbrain.AdService;

/**
 * The border that frames interstitial popups, as the app set it.
 */
final class PopupStyle {
  /**
   * Volatile, because the app sets these values and a popup reads them when it is framed.
   */
  private static volatile int color = Color.DKGRAY;
  private static volatile AdService.BorderSize size = AdService.BorderSize.SMALL;

  private PopupStyle() {
  }

  static void setBorder(int borderColor, AdService.BorderSize borderSize) {
    color = borderColor;
    size = borderSize;
  }

  /** Frames the popup: a border of 4 dp per size step, in the border colour. */
  static void frame(View popup) {
    // The width comes from the enum's order. Ordinal 0 gives no border; ordinal 2 on a density-1.5
    // screen gives 4 * 2 * 1.5 = 12 px.
    int width = Math.round(4 * size.ordinal() * popup.getResources().getDisplayMetrics().density);
    popup.setPadding(width, width, width, width);
    popup.setBackgroundColor(color);
  }
}
