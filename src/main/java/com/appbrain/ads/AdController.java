package com.appbrain.ads;

import android.content.SharedPreferences;

import com.appbrain.util.SdkContext;

import java.util.Map;

/**
 * Keeps the server's settings, and when offers were last shown and clicked.
 */
public final class AdController {
  /** Settings are kept in preferences under this prefix, so they survive a restart. */
  private static final String SETTING_PREFIX = "set_";

  public static final class Holder {
    public static final AdController INSTANCE = new AdController();
  }

  private AdController() {
  }

  /** Stores the settings of a server answer; a key the answer holds replaces the stored one. */
  public void handleResponse(Map settings) {
    // Values must be strings. Any other type throws ClassCastException before apply, so none of
    // the answer is stored.
    SharedPreferences.Editor editor = SdkContext.get().getPreferences().edit();
    for (Object o : settings.entrySet()) {
      Map.Entry entry = (Map.Entry) o;
      editor.putString(SETTING_PREFIX + entry.getKey(), (String) entry.getValue());
    }
    SdkContext.apply(editor);
  }

  public String getSetting(String key, String defaultValue) {
    return SdkContext.get().getPreferences().getString(SETTING_PREFIX + key, defaultValue);
  }

  /** A numeric setting; one that is missing or not a number gives the default. */
  public long getLongSetting(String key, long defaultValue) {
    try {
      // A stored "abc" and an absent key both give defaultValue. The default is turned into a
      // string only to be parsed back.
      return Long.parseLong(getSetting(key, String.valueOf(defaultValue)));
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** Records that offers were shown, for the interstitial frequency limit. */
  static void onOfferWallShown() {
    // Stored outside the set_ prefix, so a server answer can't overwrite it.
    SdkContext.apply(SdkContext.get().getPreferences().edit()
        .putLong("ow_shown", System.currentTimeMillis()));
  }

  static void onOfferClicked() {
    SdkContext.apply(SdkContext.get().getPreferences().edit()
        .putLong("ow_clicked", System.currentTimeMillis()));
  }

  /**
   * 0 when offers were never shown or never clicked.
   */
  long getLastShown() {
    return SdkContext.get().getPreferences().getLong("ow_shown", 0L);
  }

  long getLastClicked() {
    return SdkContext.get().getPreferences().getLong("ow_clicked", 0L);
  }
}
