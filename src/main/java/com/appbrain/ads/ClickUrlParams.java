package com.appbrain.ads;

import android.net.Uri;

/**
 * The parameters a click adds to an ad's tracking address.
 */
final class ClickUrlParams {
  private ClickUrlParams() {
  }

  static final class Builder {
    private final StringBuilder params = new StringBuilder();

    /** The click id: the ad's type and style packed in one number. */
    Builder setCcId(int ccId) {
      return add("cc", String.valueOf(ccId));
    }

    Builder setAdIdIndex(int index) {
      return add("ai", String.valueOf(index));
    }

    Builder setPlacement(String placement) {
      return add("pl", placement);
    }

    private Builder add(String key, String value) {
      // Only the value is encoded; the keys are fixed letters.
      params.append('&').append(key).append('=').append(Uri.encode(value));
      return this;
    }

    /** The parameters, each behind an ampersand, to follow the tracking address's own. */
    @Override
    public String toString() {
      // The result starts with '&', as in "&cc=5&ai=2", so it must follow an address that already
      // has a query.
      return params.toString();
    }
  }
}
