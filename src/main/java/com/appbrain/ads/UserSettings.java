package com.appbrain.ads;

import com.appbrain.AppBrainUserData;

/**
 * What the app told of its user; sent in every request's client info.
 */
final class UserSettings {
  /**
   * Volatile, because the app sets these and a request may be built on another thread. Null means
   * no data, so no age or gender is sent.
   */
  private static volatile AppBrainUserData userData;
  private static volatile boolean childDirected;

  private UserSettings() {
  }

  static void setUserData(AppBrainUserData data) {
    userData = data;
  }

  static AppBrainUserData getUserData() {
    return userData;
  }

  static void setChildDirected(boolean directed) {
    childDirected = directed;
  }

  static boolean isChildDirected() {
    return childDirected;
  }
}
