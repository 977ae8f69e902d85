package com.appbrain.network;

import com.appbrain.message.GeneratedMessage;
import com.appbrain.rpc.model.RpcMessage;
import com.appbrain.util.SdkLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts messages to one server endpoint.
 */
public abstract class ApiConnection {
  private final String endpoint;

  protected ApiConnection(String endpoint) {
    this.endpoint = endpoint;
  }

  /** Wraps a message into the request that goes to the given address. */
  protected abstract RpcMessage.Request createRequest(GeneratedMessage message, String url);

  /**
   * Posts the message to the endpoint's path. A server that cannot be reached or that answers
   * with an error gives null, so callers tell "nothing came back" from a bad answer.
   */
  protected final byte[] send(GeneratedMessage message, String path) {
    // Endpoint "e" with path "p" gives "e/p". A trailing slash on the endpoint doubles the slash.
    RpcMessage.Request request = createRequest(message, endpoint + "/" + path);
    HttpURLConnection connection = null;
    try {
      // The address is read back from the request that createRequest built.
      connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
      // 10 s to connect and 20 s for each read, not a limit on the whole exchange.
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(20000);
      connection.setDoOutput(true);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "application/octet-stream");
      OutputStream out = connection.getOutputStream();
      out.write(request.getBody());
      out.close();
      // Only 200 counts as success; a 204 or any other status also gives null.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        SdkLog.warn("Server answered " + connection.getResponseCode() + " for " + path);
        return null;
      }
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n;
      // read returns -1 at the end of the stream. An empty 200 body gives an empty array, not
      // null.
      while ((n = in.read(buffer)) > 0) {
        bytes.write(buffer, 0, n);
      }
      in.close();
      return bytes.toByteArray();
    } catch (IOException e) {
      SdkLog.warn("Couldn't reach the server for " + path + ": " + e.getMessage());
      return null;
    } finally {
      // Runs on every path, including the early return for an error status.
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
