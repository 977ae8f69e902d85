package com.appbrain;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;

/**
 * What an app can do with the library once it has started it.
 */
public interface AdService {
  /** The width of the border around interstitial popups. */
  enum BorderSize {
    NONE, SMALL, MEDIUM, LARGE
  }

  /**
   * Whether an interstitial shows when the user comes back to the app. The ordinal is stored, so
   * new values go at the end.
   */
  enum ReturnToAppConfig {
    /**
     * Reordering or removing a value would change what an already stored ordinal means.
     */
    FROM_DASHBOARD, ALWAYS, NEVER
  }

  boolean shouldShowInterstitial(Context context);

  boolean maybeShowInterstitial(Context context);

  boolean maybeShowInterstitial(Context context, AdOptions options);

  boolean showInterstitial(Context context);

  boolean showInterstitial(Context context, AdOptions options);

  void showOfferWall(Context context);

  void setOfferWallClickListener(Context context, View view);

  void setOfferWallClickListener(Context context, View view, View.OnClickListener clickListener);

  void setOfferWallMenuItemClickListener(Context context, MenuItem menuItem);

  void setOfferWallMenuItemClickListener(Context context, MenuItem menuItem,
      MenuItem.OnMenuItemClickListener onItemClick);

  String getOfferWallButtonLabel(Context context);

  AdListAdapter wrapListAdapter(Context context, ListAdapter baseAdapter);

  /**
   * layoutId names a layout resource for the ad rows. minListIndex, maxNumberOfAds and startCount
   * have the meanings of AdLayoutConfig's fields.
   */
  AdListAdapter wrapListAdapter(Context context, ListAdapter baseAdapter, int layoutId,
      int minListIndex, int maxNumberOfAds, int startCount);

  /**
   * Like the overload above, but the app builds each ad row's view itself.
   */
  AdListAdapter wrapListAdapter(Context context, ListAdapter baseAdapter,
      AdListAdapter.AdLayoutCreator adLayoutCreator, int minListIndex, int maxNumberOfAds,
      int startCount);

  void setUserData(AppBrainUserData userData);

  void tagForChildDirectedTreatment(boolean tag);

  void setPopupBorder(int color, BorderSize size);

  void setReturnToAppInterstitial(ReturnToAppConfig config);

  void unityOfferWallButtonClick(Context context);
}
