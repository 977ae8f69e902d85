package com.appbrain.ads;

import androidx.annotation.VisibleForTesting;

/**
 * Fetches update information from the server.
 */
public final class UpdateFetcher extends com.appbrain.client.ServerClient {

  /**
   * Supplies the request payload for this client, and puts the ad info into the update request.
   * The cast assumes every builder passed in is an UpdateRequest builder.
   */
  private final RequestFactory responseHandler = new RequestFactory() {
    @Override
    public final void applyAdInfo(com.appbrain.message.BuildableMessage.Builder builder,
        com.appbrain.protocol.common.AdInfo ad) {
      ((com.appbrain.protocol.update.UpdateRequest.Builder) builder).setAdInfo(ad);
    }
  };

  private static UpdateFetcher instance;

  /**
   * Returns the singleton instance.
   */
  public static synchronized UpdateFetcher getInstance() {
    // The method is synchronized, so concurrent first calls still create only one instance.
    if (instance == null) {
      instance = new UpdateFetcher();
    }
    return instance;
  }

  @VisibleForTesting
  UpdateFetcher() {
    super(ServerSettings.DEFAULT);
  }

  @Override
  protected final com.appbrain.transport.request.Request.Payload buildPayload(
      com.appbrain.message.ProtoMessage message, String path) {
    return responseHandler.createPayload(message, path);
  }

  /**
   * Fetches update info and returns it.
   *
   * @param request      Request to send.
   * @return The info or null if it couldn't be fetched.
   */
  final com.appbrain.protocol.update.UpdateResponse fetchUpdate(com.appbrain.protocol.update.UpdateRequest request)
      throws com.appbrain.message.ProtoException {
    // A null result from the request means nothing could be fetched, and it is passed on as a null
    // response.
    byte[] bytes = requestBytes(request, "up");
    if (bytes == null) {
      return null;
    }
    // A body that cannot be parsed throws ProtoException instead of returning null.
    return com.appbrain.protocol.update.UpdateResponse.parse(bytes);
  }
}
