package com.appbrain.util;

import android.content.SharedPreferences;

/**
 * Values kept in preferences and recomputed when they grow old.
 */
public final class PrefsCache {
  private PrefsCache() {
  }

  /**
   * One cached value: loaded from preferences on first use, refreshed when older than its
   * interval, and saved with the time of the refresh.
   */
  public abstract static class Entry {
    private final String key;
    private final long intervalMillis;
    private Object value;
    private boolean refreshing;
    /** The preferences the value came from; another file (another context) is loaded afresh. */
    private SharedPreferences loadedFrom;

    protected Entry(String key, long intervalMillis) {
      this.key = key;
      this.intervalMillis = intervalMillis;
    }

    protected abstract Object load(SharedPreferences prefs);

    protected abstract void save(SharedPreferences.Editor editor, Object data);

    /** Computes a new value and hands it to the callback. Called on the main thread. */
    protected abstract void refresh(Callback callback);

    /** The cached value; when it is old, a refresh starts and the old value is returned. */
    public final synchronized Object getValue() {
      SharedPreferences prefs = SdkContext.get().getPreferences();
      // Compares by identity; a different object means other preferences, so the value reloads and
      // refreshing is cleared for a fresh refresh.
      if (prefs != loadedFrom) {
        loadedFrom = prefs;
        value = load(prefs);
        refreshing = false;
      }
      // The refresh time is kept under the key plus "_time".
      long refreshedAt = prefs.getLong(key + "_time", 0L);
      // 0: never refreshed.
      if (!refreshing
          && (refreshedAt == 0 || System.currentTimeMillis() - refreshedAt > intervalMillis)) {
        // Set before posting so calls in between don't start a second refresh.
        refreshing = true;
        // On the main thread this runs at once under this lock; a callback that comes back at once
        // reenters it in store, which Java allows.
        DeviceInfo.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            refresh(new Callback() {
              @Override
              public void onResult(Object result) {
                store(result);
              }
            });
          }
        });
      }
      return value;
    }

    private synchronized void store(Object result) {
      value = result;
      refreshing = false;
      SharedPreferences.Editor editor = SdkContext.get().getPreferences().edit();
      save(editor, result);
      // The timestamp goes in the same edit as the value.
      SdkContext.apply(editor.putLong(key + "_time", System.currentTimeMillis()));
    }
  }
}
