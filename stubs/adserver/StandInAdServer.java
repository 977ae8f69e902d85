/*
 * STAND-IN: the ad server, which can't be had here. A small loopback HTTP server that answers the
 * library's four calls (ai impressions, ev app events, ba banner offers, up the update) with
 * messages built by the library's own message classes from stubs/adserver/offers.json, and prints
 * each request it decodes. It is no ad server: it picks no ads and keeps no statistics.
 */
package adserver;

import com.appbrain.message.GeneratedMessage;
import com.appbrain.message.MessageParseException;
import com.appbrain.proto.ads.BannerRequest;
import com.appbrain.proto.ads.ImpressionRequest;
import com.appbrain.proto.ads.OfferList;
import com.appbrain.proto.api.ServerResponse;
import com.appbrain.protocol.EventProtos;
import com.appbrain.protocol.StatsProtos;
import com.appbrain.protocol.config.TriggerRule;
import com.appbrain.protocol.update.UpdateRequest;
import com.appbrain.protocol.update.UpdateResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StandInAdServer {
  /** The system property the library reads its server address from. */
  public static final String URL_PROPERTY = "ads.server.url";

  private static StandInAdServer instance;

  private final JSONObject offers;
  private final List<Object[]> received = new ArrayList<>();
  private volatile HttpServer server;
  private int port;
  private volatile boolean broken;

  /**
   * Starts the server once, on a free loopback port, and points the library at it. Call before
   * the library's first request.
   */
  public static synchronized StandInAdServer start() throws IOException {
    if (instance == null) {
      instance = new StandInAdServer();
      instance.listen(0);
      System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + instance.port);
    }
    return instance;
  }

  private StandInAdServer() throws IOException {
    String file = System.getProperty("ads.offers.file", "stubs/adserver/offers.json");
    try {
      offers = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
    } catch (JSONException e) {
      throw new IOException(e);
    }
  }

  private void listen(int onPort) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), onPort), 0);
    port = server.getAddress().getPort();
    server.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        answer(exchange);
      }
    });
    server.start();
  }

  /**
   * Stops answering: requests then fail as with a server that is down. Holds no lock, since stop
   * waits for a request in progress, which takes this server's lock to record itself.
   */
  public void down() {
    server.stop(0);
  }

  /** Answers again, on the same port. */
  public void up() throws IOException {
    listen(port);
  }

  /** While broken, the server answers bytes that are no message, as a faulty server would. */
  public void setBroken(boolean broken) {
    this.broken = broken;
  }

  /** The requests decoded so far on a path ("ai", "ev", "ba" or "up"), oldest first. */
  public synchronized <T> List<T> received(String path) {
    List<T> result = new ArrayList<>();
    for (Object[] request : received) {
      if (request[0].equals(path)) {
        result.add((T) request[1]);
      }
    }
    return result;
  }

  public synchronized void clear() {
    received.clear();
  }

  private void answer(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath().substring(1);
    byte[] body = readAll(exchange.getRequestBody());
    byte[] reply;
    try {
      GeneratedMessage request;
      if (path.equals("up")) {
        request = (GeneratedMessage) UpdateRequest.parser().parse(body);
        reply = update().toByteArray();
      } else if (path.equals("ai")) {
        request = (GeneratedMessage) ImpressionRequest.parser().parse(body);
        reply = settings().toByteArray();
      } else if (path.equals("ev")) {
        request = (GeneratedMessage) EventProtos.AppEvent.parser().parse(body);
        reply = settings().toByteArray();
      } else if (path.equals("ba")) {
        request = (GeneratedMessage) BannerRequest.parser().parse(body);
        reply = offerList().toByteArray();
      } else {
        reply(exchange, 404, new byte[0]);
        return;
      }
      synchronized (this) {
        received.add(new Object[] {path, request});
      }
      System.out.println("ad server: " + path + " " + describe(request));
    } catch (MessageParseException | JSONException e) {
      reply(exchange, 400, new byte[0]);
      return;
    }
    reply(exchange, 200, broken ? new byte[] {(byte) 0xff, (byte) 0xff} : reply);
  }

  private static String describe(GeneratedMessage request) {
    if (request instanceof UpdateRequest) {
      UpdateRequest update = (UpdateRequest) request;
      StatsProtos.SessionStats stats = update.getSessionStats();
      return "client " + update.getClientInfo().getPackageName() + (stats == null ? ""
          : " session duration " + stats.getSessionDuration() + " total "
              + stats.getTotalSessionTime());
    } else if (request instanceof ImpressionRequest) {
      ImpressionRequest impression = (ImpressionRequest) request;
      return "impression " + impression.getPackages() + " installed "
          + impression.getInstalledCount();
    } else if (request instanceof EventProtos.AppEvent) {
      EventProtos.AppEvent event = (EventProtos.AppEvent) request;
      return "event " + event.getType() + " " + event.getName();
    }
    return "banner offers for " + ((BannerRequest) request).getSource();
  }

  private GeneratedMessage settings() throws JSONException {
    ServerResponse.Builder response = ServerResponse.newBuilder();
    JSONObject settings = offers.getJSONObject("settings");
    for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
      String key = keys.next();
      response.putSetting(key, settings.getString(key));
    }
    return response.build();
  }

  /** The update holds the same settings as the other answers, and the trigger rules. */
  private GeneratedMessage update() throws JSONException, MessageParseException {
    UpdateResponse.Builder response = (UpdateResponse.Builder) UpdateResponse.newBuilder()
        .mergeFrom(settings().toByteArray());
    JSONArray rules = offers.getJSONArray("triggerRules");
    for (int i = 0; i < rules.length(); i++) {
      JSONObject rule = rules.getJSONObject(i);
      response.addTriggerRule((TriggerRule) TriggerRule.newBuilder()
          .setType(TriggerRule.Type.valueOf(rule.getString("type")))
          .setMinimumMillis(rule.getLong("minimumMillis")).build());
    }
    return response.build();
  }

  private GeneratedMessage offerList() throws JSONException {
    OfferList.Builder list = OfferList.newBuilder().setSuggestParam(offers.getString("suggestParam"));
    JSONArray all = offers.getJSONArray("offers");
    for (int i = 0; i < all.length(); i++) {
      list.addOffer(all.getJSONObject(i).getString("package"), all.getJSONObject(i).toString());
    }
    return list.build();
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int n;
    while ((n = in.read(buffer)) > 0) {
      bytes.write(buffer, 0, n);
    }
    return bytes.toByteArray();
  }

  private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }
}
