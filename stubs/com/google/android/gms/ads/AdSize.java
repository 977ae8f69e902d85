/*
 * STAND-IN for Google's mobile ads SDK, which no registry here serves: only the members the
 * mediation adapters call, plain.
 */
package com.google.android.gms.ads;

/** A banner's size in dp; FULL_WIDTH spans the screen. */
public final class AdSize {
  public static final int FULL_WIDTH = -1;

  private final int width;
  private final int height;

  public AdSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public int getHeight() {
    return height;
  }
}
