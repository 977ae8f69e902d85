package com.appbrain.rpc.model;

/**
 * What goes over the wire to the server.
 */
public final class RpcMessage {
  private RpcMessage() {
  }

  /** A request: the address it is posted to and its body. */
  public static final class Request {
    private final String url;
    private final byte[] body;

    public Request(String url, byte[] body) {
      this.url = url;
      this.body = body;
    }

    public String getUrl() {
      return url;
    }

    /**
     * The array itself, not a copy; changing it changes the request.
     */
    public byte[] getBody() {
      return body;
    }
  }
}
