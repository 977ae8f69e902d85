/*
 * Shows an ad built from the server's HTML in a web view, made only for spaces that fit at least
 * the small size.
 */
package com.appbrain.ads;

import android.content.Context;
import android.webkit.WebView;

import com.appbrain.AdOptions;

/**
 * An ad of the server's own HTML, shown in a web view.
 */
final class WebAd extends RenderedAd {
  private final Context context;
  private final String html;

  private WebAd(Context context, String html) {
    this.context = context;
    this.html = html;
  }

  static RenderedAd create(Context context, AdOptions adOptions, AdLoader.Result result) {
    return new WebAd(context, result.getHtml());
  }

  @Override
  public ViewResult createView(int width, int height) {
    // A space of 100 x 30 dp, for instance, is under 120 x 32 dp, so no view is made.
    if (fitFor(width, height) == Fit.NONE) {
      return null;
    }
    WebView view = new WebView(context);
    view.loadData(html, "text/html", "utf-8");
    // There is no click-tracking address for this ad.
    return new ViewResult(view, null);
  }
}
