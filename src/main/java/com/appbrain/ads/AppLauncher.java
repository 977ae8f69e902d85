package com.appbrain.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.appbrain.util.SdkContext;

/**
 * Opens the store page of an offer or the address of an ad, and records whether it opened.
 */
final class AppLauncher {
  /** The click being handled: whether it is tracked, and the ids its events carry. */
  static final class ClickInfo {
    final boolean trackable;
    final String name;
    final String packageName;
    final String className;
    final int index;

    ClickInfo(boolean trackable, String name, String packageName, String className, int index) {
      this.trackable = trackable;
      this.name = name;
      this.packageName = packageName;
      this.className = className;
      this.index = index;
    }
  }

  private AppLauncher() {
  }

  /** Opens the store page of the package. */
  static void openApp(@Nullable Activity activity, String packageName, ClickInfo info) {
    // The market scheme needs a store app to open it; with none installed, the click counts as
    // invalid.
    handleClick(activity, "market://details?id=" + packageName, info);
  }

  /** Opens the address; a tracked click records whether anything could open it. */
  static void handleClick(@Nullable Activity activity, String url, ClickInfo info) {
    // Only ActivityNotFoundException counts as not opened. Any other failure propagates and
    // records nothing.
    boolean opened = openUrl(activity, Uri.parse(url));
    // An untracked click still opens the address but records no event.
    if (info.trackable) {
      if (opened) {
        AppEventSender.getInstance().recordValidUrl(info.name, info.packageName, info.className);
      } else {
        AppEventSender.getInstance().recordInvalidUrl(info.name, info.packageName, info.className);
      }
    }
  }

  /** True when an activity took the address. Without an activity it opens in a new task. */
  static boolean openUrl(@Nullable Activity activity, Uri uri) {
    try {
      start(activity, new Intent(Intent.ACTION_VIEW, uri));
      return true;
    } catch (ActivityNotFoundException e) {
      return false;
    }
  }

  /** Starts the intent from the activity, or without one from the app in a new task. */
  static void start(@Nullable Activity activity, Intent intent) {
    if (activity != null) {
      activity.startActivity(intent);
    } else {
      // Starting an activity from a context that is not an activity requires
      // FLAG_ACTIVITY_NEW_TASK.
      SdkContext.get().getContext()
          .startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
  }
}
