/*
 * STAND-IN for Google's mobile ads SDK, which no registry here serves: only the members the
 * mediation adapters call, plain.
 */
package com.google.android.gms.ads;

/** A request for an ad; it carries nothing here. */
public final class AdRequest {
  public static final int ERROR_CODE_NO_FILL = 3;

  private AdRequest() {
  }

  public static final class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
