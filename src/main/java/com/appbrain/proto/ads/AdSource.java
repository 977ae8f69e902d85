/*
 * Ties each ad source to the number sent on the wire; forNumber scans the constants in order and
 * returns null for a number that none of them has.
 */
package com.appbrain.proto.ads;

/**
 * Where an ad request comes from; sent by number.
 */
public enum AdSource {
  DIRECT_CLICK(1),
  INTERSTITIAL(2),
  IN_STREAM_AD_LISTVIEW(3);

  private final int number;

  AdSource(int number) {
    this.number = number;
  }

  public int getNumber() {
    return number;
  }

  public static AdSource forNumber(long number) {
    for (AdSource source : values()) {
      if (source.number == number) {
        return source;
      }
    }
    return null;
  }
}
