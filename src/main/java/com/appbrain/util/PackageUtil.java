package com.appbrain.util;

import android.content.pm.PackageManager;

import java.util.List;

/**
 * The packages installed on the device.
 */
public final class PackageUtil {
  private PackageUtil() {
  }

  public static PackageManager getPackageManager() {
    return SdkContext.get().getContext().getPackageManager();
  }

  /** Null when the list can't be read, for example when the binder transaction is too large. */
  public static List getInstalledPackages() {
    try {
      return getPackageManager().getInstalledPackages(0);
    } catch (RuntimeException e) {
      SdkLog.warn("Couldn't read the installed packages: " + e.getMessage());
      return null;
    }
  }

  /**
   * Only a missing package yields false; other exceptions propagate.
   */
  public static boolean isInstalled(String packageName) {
    try {
      getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
