package com.appbrain;

/**
 * Identifies where in the app an ad is shown, for the statistics of each place.
 */
public final class AdId {
  private final int index;

  public AdId(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  /**
   * Index 3 gives "adid-3". No equals is defined, so two ids with the same index compare unequal.
   */
  @Override
  public String toString() {
    return "adid-" + index;
  }
}
