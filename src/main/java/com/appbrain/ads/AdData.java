package com.appbrain.ads;

import org.json.JSONObject;

/**
 * One offer as a banner or list ad shows it, read from the offer's JSON data.
 */
final class AdData {
  final String packageName;
  final String title;
  final String description;
  final String iconUrl;
  final String logoUrl;
  final String clickUrl;
  final String trackingUrl;
  final String creative;
  /** An offer of the app wall: its clicks are recorded as app events. */
  final boolean isAppWallAd;
  /** The offer's place in the server's list. */
  final int index;

  /**
   * optString gives an empty string for a missing key, so no field is ever null. A missing appWall
   * reads as false.
   */
  AdData(JSONObject offer, int index) {
    packageName = offer.optString("package");
    title = offer.optString("title");
    description = offer.optString("description");
    iconUrl = offer.optString("iconUrl");
    logoUrl = offer.optString("logoUrl");
    clickUrl = offer.optString("clickUrl");
    trackingUrl = offer.optString("trackingUrl");
    creative = offer.optString("creative");
    isAppWallAd = offer.optBoolean("appWall");
    this.index = index;
  }
}
