package com.appbrain.util;

import java.nio.charset.Charset;

/**
 * A fixed 64-bit string hash (FNV-1a over the UTF-8 bytes), the same on every device and run.
 */
public final class Hashing {
  private Hashing() {
  }

  public static long hash(String value) {
    long hash = 0xcbf29ce484222325L;
    for (byte b : value.getBytes(Charset.forName("UTF-8"))) {
      // The mask keeps each byte in 0 to 255, so bytes above 127 aren't sign-extended.
      hash ^= b & 0xff;
      hash *= 0x100000001b3L;
    }
    return hash;
  }
}
