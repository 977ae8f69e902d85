/*
 * Implements the public ad service as one eagerly created instance that holds no state of its own
 * and forwards each call to other SDK parts. Interstitial calls build a fresh InterstitialBuilder
 * every time. The offer wall entry points attach listeners that all open the wall through the
 * shared trackClick path. The list wrappers choose a standalone or an in-stream adapter depending
 * on whether a base adapter is given. The setting calls write to UserSettings, PopupStyle or the
 * SDK's shared preferences.
 */
package com.appbrain.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;

import com.appbrain.AdListAdapter;
import com.appbrain.AdOptions;
import com.appbrain.AdService;
import com.appbrain.AppBrainUserData;
import com.appbrain.InterstitialBuilder;
import com.appbrain.proto.ads.AdSource;
import com.appbrain.util.AppInfo;
import com.appbrain.util.DeviceInfo;
import com.appbrain.util.SdkContext;

public final class AdServiceImpl implements AdService {
	/**
	 * Created when the class loads; with the constructor private, getInstance is the only way to
	 * reach it.
	 */
	private static final AdServiceImpl INSTANCE = new AdServiceImpl();

	public static AdServiceImpl getInstance() {
		return INSTANCE;
	}

	private AdServiceImpl() {
	}

	@Override
	public final boolean shouldShowInterstitial(Context context) {
		// The context argument is ignored; the answer depends only on the conditions
		// InterstitialManager reports at the moment of the call.
		return InterstitialManager.Holder.INSTANCE.shouldShow(InterstitialManager.currentConditions());
	}

	@Override
	public final boolean maybeShowInterstitial(Context context) {
		return InterstitialBuilder.create().maybeShow(context);
	}

	@Override
	public final boolean maybeShowInterstitial(Context context, AdOptions options) {
		return InterstitialBuilder.create(options).maybeShow(context);
	}

	@Override
	public final boolean showInterstitial(Context context) {
		return InterstitialBuilder.create().show(context);
	}

	@Override
	public final boolean showInterstitial(Context context, AdOptions options) {
		return InterstitialBuilder.create(options).show(context);
	}

	@Override
	public final void showOfferWall(Context context) {
		OfferWallLauncher.show(DeviceInfo.getActivity(context));
	}

	@Override
	public final void setOfferWallClickListener(final Context context, final View view) {
		setOfferWallClickListener(context, view, null);
	}

	@Override
	public final void setOfferWallClickListener(final Context context, final View view,
			final View.OnClickListener clickListener) {
		// This replaces any click listener already on the view. The wall is opened first, with an
		// interstitial allowed on back, and the caller's listener runs afterwards.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				trackClick(context, null, true);
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
	}

	@Override
	public final void setOfferWallMenuItemClickListener(final Context context, MenuItem menuItem) {
		setOfferWallMenuItemClickListener(context, menuItem, null);
	}

	@Override
	public final void setOfferWallMenuItemClickListener(final Context context, MenuItem menuItem,
														final MenuItem.OnMenuItemClickListener onItemClick) {
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public final boolean onMenuItemClick(MenuItem menuItem) {
				trackClick(context, "menu", true);
				// With no caller listener the click counts as consumed; otherwise the caller's
				// listener decides the return value.
				return onItemClick == null
						|| onItemClick.onMenuItemClick(menuItem);
			}
		});
	}

	@Override
	public final String getOfferWallButtonLabel(Context context) {
		return LabelText.get(4, AppInfo.getInstance().getLanguage());
	}

	@Override
	public final AdListAdapter wrapListAdapter(Context context, ListAdapter baseAdapter) {
		// A default AdLayoutConfig is used, so the caller sets no layout, start index or ad limit.
		return wrapAdapter(context, baseAdapter, new AdLayoutConfig());
	}

	@Override
	public final AdListAdapter wrapListAdapter(Context context, ListAdapter baseAdapter,
			int layoutId, int minListIndex, int maxNumberOfAds, int startCount) {
		// 0 is never a valid Android resource ID, so it is rejected before any layout creator is
		// built.
		if (layoutId == 0) {
			throw new IllegalArgumentException("Layout ID is missing");
		}
		AdLayoutConfig config = AdLayoutConfig.create(new AdLayoutConfig.ResourceLayoutCreator(context, layoutId),
				minListIndex, maxNumberOfAds, startCount);
		return wrapAdapter(context, baseAdapter, config);
	}

	@Override
	public final AdListAdapter wrapListAdapter(Context context, ListAdapter baseAdapter,
			AdListAdapter.AdLayoutCreator adLayoutCreator, int minListIndex, int maxNumberOfAds, int startCount) {
		AdLayoutConfig config = AdLayoutConfig.create(adLayoutCreator,
				minListIndex, maxNumberOfAds, startCount);
		return wrapAdapter(context, baseAdapter, config);
	}

	private static AdListAdapter wrapAdapter(Context context, ListAdapter baseAdapter,
			AdLayoutConfig config) {

		Activity activity = DeviceInfo.getActivity(context);
		// A null base adapter gives a list made only of ads; otherwise the ads are mixed into the
		// caller's rows.
		if (baseAdapter == null) {
			return new StandaloneAdAdapter(activity, config);
		}
		return new InStreamAdapter(activity, baseAdapter, config);
	}

	@Override
	public final void setUserData(AppBrainUserData userData) {
		UserSettings.setUserData(userData);
	}

	@Override
	public final void tagForChildDirectedTreatment(boolean tag) {
		UserSettings.setChildDirected(tag);
	}

	@Override
	public final void setPopupBorder(int color, BorderSize size) {
		PopupStyle.setBorder(color, size);
	}

	@Override
	public final void setReturnToAppInterstitial(AdService.ReturnToAppConfig config) {
		if (config == null) {
			config = ReturnToAppConfig.FROM_DASHBOARD;
		}
		SharedPreferences prefs = SdkContext.get().getPreferences();
		ReturnToAppConfig[] values = ReturnToAppConfig.values();
		// The setting is stored as the enum ordinal and defaults to FROM_DASHBOARD's ordinal when
		// missing, so reordering the ReturnToAppConfig constants would change what earlier stored
		// values mean. Preferences are written only when the value actually changes.
		if (config != values[prefs.getInt("usrcmbtr_conf", ReturnToAppConfig.FROM_DASHBOARD.ordinal())]) {
			SdkContext.apply(prefs.edit().putInt("usrcmbtr_conf", config.ordinal()));
		}
	}

	@Override
	public final void unityOfferWallButtonClick(Context context) {
		// Tracked only while the launcher reports the wall enabled, and with no interstitial on
		// back, unlike the view and menu listeners.
		if (OfferWallLauncher.isEnabled()) {
			trackClick(context, null, false);
		}
	}

	/**
	 * Clicks that arrive before SdkState is ready are dropped without opening the wall. The
	 * analytics string is set only when given; the menu item path passes "menu". Every request is
	 * tagged as a direct click.
	 */
	private static void trackClick(Context context, String analyticsString, boolean showInterstitialOnBack) {
		if (SdkState.getInstance().isReady()) {
			AdOptions adOptions = new AdOptions();
			if (analyticsString != null) {
				adOptions.setAnalyticsString(analyticsString);
			}
			OfferWallLauncher.Request click =
					new OfferWallLauncher.Request(new AdRequestOptions(adOptions),
							AdSource.DIRECT_CLICK);
			// Carries the showInterstitialOnBack flag to the launcher.
			click.fromClickListener = showInterstitialOnBack;
			OfferWallLauncher.show(DeviceInfo.getActivity(context), click);
		}
	}
}
