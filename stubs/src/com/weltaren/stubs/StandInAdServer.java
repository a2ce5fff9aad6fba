/*
 * STAND-IN, not part of the SDK: a plain local stand-in for the SDK's ad service, for local runs
 * and tests (the real hosts cannot be reached). It follows shared/SERVER.md: it answers GET
 * requests on 127.0.0.1 with what its data folder holds (stubs/data by default), writing the
 * server's own address where a data file says ${base} (http://127.0.0.1:<port>) or ${host}
 * (127.0.0.1:<port>). Point the SDK at it with
 * WeltarenConfig.setCdnBaseUrl(server.baseUrl() + "/SDK/Android/") before Weltaren.init.
 *
 * Run:   java stubs/src/com/weltaren/stubs/StandInAdServer.java [port] [dataDir]
 * Tests: StandInAdServer s = StandInAdServer.start(0, dataDir); s.baseUrl(); s.requests(); s.stop();
 */
package com.weltaren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInAdServer {

  /** The ad API base B (config key weltaren_base_url) below the server's address. */
  public static final String API_PATH = "/TAS/v1/offers/";
  private static final String JSON = "application/json; charset=utf-8";

  private final HttpServer server;
  private final ExecutorService executor;
  private final Path dataDir;
  private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

  private StandInAdServer(HttpServer server, ExecutorService executor, Path dataDir) {
    this.server = server;
    this.executor = executor;
    this.dataDir = dataDir;
  }

  /** Starts a server on 127.0.0.1:port (0 = any free port) serving the files of dataDir. */
  public static StandInAdServer start(int port, Path dataDir) throws IOException {
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    ExecutorService executor = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "stand-in-ad-server");
      t.setDaemon(true);
      return t;
    });
    StandInAdServer s = new StandInAdServer(http, executor, dataDir.toAbsolutePath().normalize());
    http.createContext("/", s::handle);
    http.setExecutor(executor);
    http.start();
    return s;
  }

  public int port() { return server.getAddress().getPort(); }

  /** http://127.0.0.1:port, without a trailing slash. */
  public String baseUrl() { return "http://127.0.0.1:" + port(); }

  /** The request URIs (path and query, as sent) received so far, oldest first. */
  public List<String> requests() {
    synchronized (requests) { return new ArrayList<String>(requests); }
  }

  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
    StandInAdServer s = start(port, data);
    System.out.println("Stand-in ad server on " + s.baseUrl() + " serving " + s.dataDir);
    System.out.println("SDK setting: WeltarenConfig.setCdnBaseUrl(\"" + s.baseUrl() + "/SDK/Android/\")");
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      requests.add(ex.getRequestURI().toString());
      String path = ex.getRequestURI().getRawPath();
      Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
      if (path.startsWith(API_PATH)) {
        api(ex, path.substring(API_PATH.length()).toLowerCase(Locale.ROOT), query);
      } else if (path.endsWith("/android_config_live.php") || path.endsWith("/android_config_staging.php")) {
        file(ex, "config.json");
      } else if (path.startsWith("/localisation/")) {
        file(ex, "localisation.json");
      } else if (path.contains("/assets/")) {
        file(ex, "assets/" + path.substring(path.lastIndexOf('/') + 1));
      } else if (path.startsWith("/img/") || path.startsWith("/landing/")) {
        file(ex, path.substring(1));
      } else if (path.equals("/support")) {
        file(ex, "support.html");
      } else if (path.equals("/terms.html") || path.equals("/privacy.html")) {
        file(ex, path.substring(1));
      } else {
        send(ex, 200, JSON, bytes("{}"));  // reports, events, anything unknown
      }
    } finally {
      ex.close();
    }
  }

  /** SERVER.md §4.1: first match on the lower-cased path after B. */
  private void api(HttpExchange ex, String rest, Map<String, String> query) throws IOException {
    boolean video = "VIDEO".equals(query.get("adType"));
    if (rest.contains("count")) {
      file(ex, "count.json");
    } else if (rest.contains("point")) {
      points(ex, query);
    } else if (rest.contains("sponsor")) {
      file(ex, "sponsoredby.json");
    } else if (rest.contains("nonincent")) {
      file(ex, video ? "popup_video.json" : "popup_nonincent.json");
    } else if (rest.contains("popup") || rest.contains("incent")) {
      file(ex, video ? "popup_video.json" : "popup.json");
    } else if (rest.contains("event")) {
      send(ex, 200, JSON, bytes("{}"));
    } else {
      file(ex, "wall.json");
    }
  }

  /**
   * points.json holds {"points":"150","secrets":{"appId":"secret",...}}; the answer is
   * {"points":"150","hash":H(appId + clientId + points + secret)} with an empty secret for an
   * unknown appId. A file without a quoted "points" value is served as it is.
   */
  private void points(HttpExchange ex, Map<String, String> query) throws IOException {
    Path f = resolve("points.json");
    if (f == null) {
      send(ex, 404, "text/plain", bytes("not found"));
      return;
    }
    String body = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
    Matcher points = Pattern.compile("\"points\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
    if (!points.find()) {
      send(ex, 200, JSON, bytes(body));
      return;
    }
    String appId = value(query, "appId");
    String secret = "";
    int secrets = body.indexOf("\"secrets\"");
    if (secrets >= 0) {
      Matcher m = Pattern.compile("\"" + Pattern.quote(appId) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
      if (m.find(secrets)) secret = m.group(1);
    }
    String p = points.group(1);
    String hash = sha256Hex(appId + value(query, "clientId") + p + secret);
    send(ex, 200, JSON, bytes("{\"points\":\"" + p + "\",\"hash\":\"" + hash + "\"}"));
  }

  /** Sends dataDir/name (404 when missing), with ${base} and ${host} filled in text files. */
  private void file(HttpExchange ex, String name) throws IOException {
    Path f = resolve(name);
    if (f == null) {
      send(ex, 404, "text/plain", bytes("not found"));
      return;
    }
    byte[] body = Files.readAllBytes(f);
    String type = contentType(name);
    if (!type.startsWith("image/")) {
      String host = "127.0.0.1:" + port();
      body = bytes(new String(body, StandardCharsets.UTF_8)
          .replace("${base}", "http://" + host).replace("${host}", host));
    }
    send(ex, 200, type, body);
  }

  private Path resolve(String name) {
    Path f = dataDir.resolve(name).normalize();
    return f.startsWith(dataDir) && Files.isRegularFile(f) ? f : null;
  }

  private static String contentType(String name) {
    if (name.endsWith(".json")) return JSON;
    if (name.endsWith(".png")) return "image/png";
    if (name.endsWith(".html") || name.endsWith(".jsf")) return "text/html; charset=utf-8";
    return "application/octet-stream";
  }

  private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.getResponseHeaders().set("Cache-Control", "no-store");
    ex.getResponseHeaders().set("Connection", "close");
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);  // sets Content-Length
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  private static Map<String, String> parseQuery(String raw) throws IOException {
    Map<String, String> map = new HashMap<String, String>();
    if (raw == null) return map;
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq);
      String v = eq < 0 ? "" : pair.substring(eq + 1);
      map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
    }
    return map;
  }

  private static String value(Map<String, String> query, String key) {
    String v = query.get(key);
    return v == null ? "" : v;
  }

  private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

  /** Lowercase hex SHA-256 of the UTF-8 bytes, as the SDK's Dimens.hash. */
  static String sha256Hex(String s) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes(s))) {
        hex.append(String.format("%02x", b & 0xff));
      }
      return hex.toString();
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
