package com.appbrain.ads;

import androidx.annotation.VisibleForTesting;

/**
 * Fetches update information from the server.
 */
public final class UpdateFetcher extends com.appbrain.network.ApiConnection {

  /**
   * Supplies the request payload for this client, and puts the client info into the update
   * request. The cast assumes every builder passed in is an UpdateRequest builder.
   */
  private final RequestFactory requestFactory = new RequestFactory() {
    @Override
    public final void mergeBuilder(com.appbrain.message.GeneratedMessage.Builder builder,
        com.appbrain.proto.common.ClientInfo clientInfo) {
      ((com.appbrain.protocol.update.UpdateRequest.Builder) builder).setClientInfo(clientInfo);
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
    super(Endpoints.AD_SERVER);
  }

  @Override
  protected final com.appbrain.rpc.model.RpcMessage.Request createRequest(
      com.appbrain.message.GeneratedMessage message, String path) {
    return requestFactory.buildRequest(message, path);
  }

  /**
   * Fetches update info and returns it.
   *
   * @param request      Request to send.
   * @return The info or null if it couldn't be fetched.
   */
  final com.appbrain.protocol.update.UpdateResponse fetchUpdate(com.appbrain.protocol.update.UpdateRequest request)
      throws com.appbrain.message.MessageParseException {
    // A null result from the request means nothing could be fetched, and it is passed on as a null
    // response.
    byte[] bytes = send(request, "up");
    if (bytes == null) {
      return null;
    }
    // A body that cannot be parsed throws MessageParseException instead of returning null.
    return com.appbrain.protocol.update.UpdateResponse.parse(bytes);
  }
}
