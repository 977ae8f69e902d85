package com.appbrain.util;

import com.appbrain.ads.AdController;

/**
 * Variants of the experiments the server runs, from its settings.
 */
public final class Experiments {
  public enum Key {
    IMPRESSION_CHECK, SHOWABLE_WAIT
  }

  private Experiments() {
  }

  /** The variant set by the server setting exp_ and the key's name, or 0. */
  public static int getVariant(Key key) {
    // For IMPRESSION_CHECK the setting read is exp_impression_check.
    return (int) AdController.Holder.INSTANCE.getLongSetting(
        "exp_" + key.name().toLowerCase(), 0);
  }
}
