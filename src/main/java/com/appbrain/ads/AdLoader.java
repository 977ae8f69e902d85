package com.appbrain.ads;

import com.appbrain.proto.ads.AdSource;
import com.appbrain.proto.ads.BannerRequest;
import com.appbrain.proto.ads.OfferList;
import com.appbrain.util.BackgroundTask;
import com.appbrain.util.Callback;
import com.appbrain.util.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the offer of one banner or list ad from the server.
 */
final class AdLoader {
  /** A loaded offer: an ad of its own HTML, or the data of an ad the library lays out. */
  static final class Result {
    private final JSONObject offer;
    private final AdData adData;

    Result(JSONObject offer, AdData adData) {
      this.offer = offer;
      this.adData = adData;
    }

    /**
     * The presence of an "html" key alone decides this, whatever its value.
     */
    boolean isWebAd() {
      return offer.has("html");
    }

    String getHtml() {
      return offer.optString("html");
    }

    AdData getAdData() {
      return adData;
    }
  }

  private AdLoader() {
  }

  /**
   * Hands the callback, on the main thread, the offer at the given number (counted round the
   * server's list), or null when none came.
   */
  static void load(final AdSource source, final int number, final Callback callback) {
    new BackgroundTask() {
      @Override
      protected Object doInBackground() {
        try {
          OfferList offers = ApiClient.getInstance().fetchBannerData(
              (BannerRequest) BannerRequest.newBuilder().setSource(source).build());
          // A missing list and an empty one both end as null, the same as a failure.
          if (offers == null || offers.getOfferDataCount() == 0) {
            return null;
          }
          // number must not be negative, since a negative remainder is not a valid index. With 3
          // offers, number 4 gives index 1.
          int index = number % offers.getOfferDataCount();
          JSONObject offer = new JSONObject(offers.getOfferData(index));
          return new Result(offer, new AdData(offer, index));
        } catch (JSONException e) {
          SdkLog.warn("Bad offer data: " + e.getMessage());
        } catch (Exception e) {
          SdkLog.warn("Couldn't load an ad: " + e.getMessage());
        }
        return null;
      }

      @Override
      protected void onPostExecute(Object result) {
        callback.onResult(result);
      }
    }.execute();
  }
}
