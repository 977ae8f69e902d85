package com.appbrain.util;

/**
 * Facts of the app the SDK runs in.
 */
public final class AppInfo {
  private static final AppInfo INSTANCE = new AppInfo();

  public static AppInfo getInstance() {
    return INSTANCE;
  }

  private AppInfo() {
  }

  /** The language of the app's current configuration, such as "en". */
  public String getLanguage() {
    // Takes the first locale of the list; getLocales needs API 24, and SdkContext must be
    // initialized.
    return SdkContext.get().getContext().getResources().getConfiguration().getLocales().get(0)
        .getLanguage();
  }
}
