/*
 * Answers the offer wall page's JavaScript calls and builds the wall's single impression request.
 * setImpressionParams decodes the page's compressed offer list and separates installed from
 * not-installed packages, then hands the result over through a monitor on ImpressionData.class.
 * getShowableOffers waits a bounded time for that result, returns the offers as JSON and fills the
 * builder. The impression is sent on show, or later for timed walls. The state field moves from
 * STARTING to SHOWN to IMPRESSION_SENT, and NO_TRACKING stops all tracking.
 */
package com.appbrain.ads;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

import com.appbrain.AdId;
import com.appbrain.KeepClass;
import com.appbrain.proto.ads.ImpressionRequest;
import com.appbrain.proto.ads.OfferList;
import com.appbrain.proto.api.ServerResponse;
import com.appbrain.util.BackgroundTask;
import com.appbrain.util.DeviceInfo;
import com.appbrain.util.Experiments;
import com.appbrain.util.PackageUtil;
import com.appbrain.util.SdkLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;

/**
 * JavaScript interface of the offer wall web view.
 */
public class OfferWallBridge implements KeepClass {
	/**
	 * Collects fields from several callbacks: the suggest param, the packages, the installed
	 * count, the highest visible index, the closed mark and the shown duration.
	 */
	private final ImpressionRequest.Builder builder = ImpressionRequest.newBuilder();
	private final OfferWallListener listener;
	@Nullable private final Activity activity;
	private final boolean timed;
	private final AdId adId;
	private enum State {
		STARTING, SHOWN, IMPRESSION_SENT,NO_TRACKING }
	/**
	 * Volatile because WebView calls JavaScript interface methods on a background thread, while
	 * other code here runs on the UI thread.
	 */
	private volatile State state = State.STARTING;
	private long shownAt;
	private long createdAt;
	/**
	 * Stays null until the task in setImpressionParams finishes; it is written under the
	 * ImpressionData.class lock and waited on there.
	 */
	private ImpressionData impData = null;

	// Result of checking the impression data against the installed packages.
	static class ImpressionData {
		/**
		 * False only when decoding failed; packages and payloads are parallel, so the same index
		 * means the same offer.
		 */
		boolean showable = true;
		List packages = new ArrayList();
		List payloads = new ArrayList();
		int installedCount;
	}

	public interface OfferWallListener {
		void onShowOfferWall();

		void onAppClicked();

		void onClose();
	}

	public OfferWallBridge(@Nullable Activity activity, boolean timedImpression, OfferWallListener listener,
						   AdId adId) {
		this.activity = activity;
		this.listener = listener;
		timed = timedImpression;
		this.adId = adId;
		createdAt = SystemClock.elapsedRealtime();
	}

	public void setNoTracking() {
		// Once set, this state is never left, because getShowableOffers only moves on from
		// STARTING and sendImpression returns before changing it.
		state = State.NO_TRACKING;
	}

	/**
	 * Decodes Base64, then gunzips, then parses an OfferList. Base64.decode throws
	 * IllegalArgumentException on bad input, and any failure returns null.
	 */
	private static OfferList decodeImpData(String encoded) {
		try (GZIPInputStream in = new GZIPInputStream(
				new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)))) {
			return OfferList.parseFrom(in);
		} catch (IOException e) {
			SdkLog.warn("Error decoding imp data " + e.getMessage());
			return null;
		} catch (IllegalArgumentException e) {
			SdkLog.warn("Error decoding imp data " + e.getMessage());
			return null;
		}
	}

	@JavascriptInterface
	public void setImpressionParams(final String encoded) {
		final int variant =
				Experiments.getVariant(Experiments.Key.IMPRESSION_CHECK);
		// The experiment variant decides whether the check runs on the UI thread and
		// whether the installed packages are read once into a set.
		final boolean checkUi = 1 == variant % 2;
		// For example, variant 3 checks on the UI thread with the set, variant 2 uses the set on a
		// background thread, and variant 1 runs on the UI thread checking each package; variants
		// from 4 upward leave the set off.
		final boolean checkCache = 1 == variant / 2;
		Runnable task = new Runnable() {
			@Override
			public final void run() {
				OfferList data = decodeImpData(encoded);
				ImpressionData impData = new ImpressionData();
				if (data == null) {
					// The "error" marker makes isTrackable false, so no impression goes out for
					// undecodable data.
					builder.setSuggestParam("error");
					impData.showable = false;
				} else {
					builder.setSuggestParam(data.getSuggestParam());
					Set<String> cachePackages = null;
					if (checkCache) {
						List<PackageInfo> installed = PackageUtil.getInstalledPackages();
						// If the installed list can't be read, the loop falls back to checking
						// each package with isInstalled.
						if (installed != null) {
							cachePackages = new HashSet<String>();
							for (PackageInfo pi : installed) {
								cachePackages.add(pi.packageName);
							}
						}
					}
					int nPkgs = data.getPackageCount();
					for (int i = 0; i < nPkgs; i++) {
						String pkg = data.getPackage(i);
						// Installed packages are only counted; the others are kept as offers.
						if (cachePackages != null ? cachePackages.contains(pkg)
								: PackageUtil.isInstalled(pkg)) {
							impData.installedCount++;
						} else {
							impData.packages.add(pkg);
							impData.payloads.add(data.getOfferData(i));
						}
					}
				}

				// Publishes the result and wakes any getShowableOffers call waiting in its loop.
				synchronized (ImpressionData.class) {
					OfferWallBridge.this.impData = impData;
					ImpressionData.class.notifyAll();
				}
			}
		};
		if (checkUi) {
			DeviceInfo.runOnUiThread(task);
		} else {
			BackgroundTask.runInBackground(task);
		}
	}

	@JavascriptInterface
	public String getShowableOffers() {
		// Only the first call while STARTING goes on; later calls, or calls after setNoTracking,
		// get "false".
		if (state != State.STARTING) {
			return "false";
		}

		// The maximum wait time is chosen by experiment.
		int[] waitMillis = { 500, 1100, 2300, 5000 };
		// The variant indexes the array; for example, variant 2 waits at most 2300 ms.
		long waitMs = waitMillis[Experiments.getVariant(
				Experiments.Key.SHOWABLE_WAIT)];

		// Wait until the impression data is ready or the wait time runs out.
		long deadline = SystemClock.elapsedRealtime() + waitMs;
		long sleep;
		synchronized (ImpressionData.class) {
			// The remaining time is recomputed after every wakeup or interrupt, so the total wait
			// never passes the deadline.
			while (impData == null
					&& (sleep = deadline - SystemClock.elapsedRealtime()) > 0) {
				try {
					ImpressionData.class.wait(sleep);
				} catch (InterruptedException ie) {
					// Try again
				}
			}
		}
		// Read once so the rest of the method uses one value even if the task finishes later;
		// after a timeout it stays null.
		final ImpressionData available = impData;

		// Set before tracking so a second call returns early and doesn't send another impression;
		// a setNoTracking or a click's impression during the wait stands.
		if (state == State.STARTING) {
			state = State.SHOWN;
		}
		// If the decode task hasn't run yet, the builder has no suggest param and nothing is
		// tracked for this showing.
		if (isTrackable()) {
			DeviceInfo.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					AdController.onOfferWallShown();
					if (available == null
							|| !available.showable) {
						// "ALL" is recorded when no offer list could be determined.
						builder.addPackage("ALL");
					} else {
						builder.addAllPackages(available.packages);
						builder.setInstalledCount(available.installedCount);
					}

					// For timed walls the impression waits for a later sendImpression, which
					// measures from shownAt.
					if (timed) {
						// The impression is sent later; remember when the wall was shown.
						shownAt = SystemClock.elapsedRealtime();
					} else {
						// Track OfferWall as soon as it is shown.
						sendImpression();
					}
				}
			});
		}

		// The page gets the string "false" whenever no offers are available.
		if (available == null || !available.showable) {
			return "false";
		}
		JSONArray result = new JSONArray();
		// Payloads keep the order of the decoded list, with installed packages left out.
		for (String payload : (List<String>) available.payloads) {
			result.put(payload);
		}
		return result.toString();
	}

	@JavascriptInterface
	public void appClicked(final String packageName, final String gpid, final String impressionId, final String logId,
						   final int offset) {
		DeviceInfo.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				// Read once so the tracking calls and the ClickInfo see the same value.
				boolean trackable = isTrackable();
				if (trackable) {
					// Sends the impression before recording the click, and ends the shown time for
					// timed walls; repeated calls send nothing more.
					sendImpression();
					AppEventSender.getInstance().recordEvent(gpid,
							impressionId, logId);

					AdController.onOfferClicked();
				}
				// The listener and the launch run whether or not the click is tracked.
				listener.onAppClicked();
				AppLauncher.openApp(activity, packageName, new AppLauncher.ClickInfo(trackable, gpid,
						impressionId, logId, offset));
			}
		});
	}

	@JavascriptInterface
	public void setVisibleAppIndex(final int index) {
		DeviceInfo.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				// Keep the highest visible index seen so far.
				if (!builder.hasVisibleAppIndex() || index > builder.getVisibleAppIndex()) {
					// Only a higher index replaces the stored one, so the builder keeps the
					// furthest position reached.
					builder.setVisibleAppIndex(index);
				}
			}
		});
	}

	@JavascriptInterface
	public boolean openInBrowser(String url) {
		// The page gets the negation of openUrl's result.
		return !AppLauncher.openUrl(activity, Uri.parse(url));
	}

	@JavascriptInterface
	public void close() {
		DeviceInfo.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				builder.markClosed();
				listener.onClose();
			}
		});
	}

	@JavascriptInterface
	public int getSdkVersion() {
		return 183;
	}

	@JavascriptInterface
	public String getAdIdString() {
		// The page gets an empty string when there is no ad id.
		if (adId == null) {
			return "";
		}
		return adId.toString();
	}

	@JavascriptInterface
	public void startDebugLog() {
	}

	@JavascriptInterface
	public void debugLog(String message) {
	}

	@JavascriptInterface
	public void showOfferWall() {
		DeviceInfo.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				listener.onShowOfferWall();
			}
		});
	}

	final void sendImpression() {
		// NO_TRACKING takes priority over every other state.
		if (state == State.NO_TRACKING) {
			return;
		}
		// Requires a suggest param and no earlier send; the state changes before the build, so
		// only one request goes out.
		if (builder.hasSuggestParam() && state != State.IMPRESSION_SENT) {
			state = State.IMPRESSION_SENT;
			if (timed) {
				// For example, a wall shown at 10,000 ms and sent at 13,500 ms reports 3500 ms.
				long elapsed = SystemClock.elapsedRealtime() - shownAt;
				builder.setShownDuration(elapsed);
			}

			final ImpressionRequest request =
					(ImpressionRequest) builder.build();
			// The request runs in doInBackground. Any exception gives null, and onPostExecute
			// passes the settings on only for a non-null response.
			new BackgroundTask() {
				private ServerResponse fetch() {
					try {
						return ApiClient.getInstance().fetchAdInfo(request);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}

				@Override
				protected final void onPostExecute(Object result) {
					ServerResponse info = (ServerResponse) result;
					if (info != null) {
						AdController.Holder.INSTANCE.handleResponse(info.getSettings());
					}
				}

				@Override
				protected final Object doInBackground() {
					return fetch();
				}
			}.execute();
		}
	}

	boolean isTrackable() {
		// Tracking needs a suggest param that is neither of the two marker values, and a state
		// other than NO_TRACKING.
		return state != State.NO_TRACKING && builder.hasSuggestParam()
				&& !"error".equals(builder.getSuggestParam())
				&& !"nosend".equals(builder.getSuggestParam());
	}
}
