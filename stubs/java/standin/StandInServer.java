/*
 * Stand-in for the outside servers that the app and its libraries call (content server, Disqus,
 * Twitter, geocoding, the player's web services, the ad servers): none of them can be reached
 * here. One HTTP (port 80) and HTTPS (port 443) server on the address that the hosts file
 * (stubs/hosts, given to the JVM as -Djdk.net.hosts.file) gives to the host names the code and its
 * settings name. Each part registers the hosts and paths it answers; requests are recorded so
 * that tests can read what was sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer
{
  /** A request as it was received; the body is read once and kept. */
  public static final class Exchange
  {
    public final String method, host, path, query;
    public final String body;
    public final HttpExchange http;

    Exchange(HttpExchange http, String body)
    {
      this.http = http;
      this.method = http.getRequestMethod();
      String h = http.getRequestHeaders().getFirst("Host");
      this.host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
      this.path = http.getRequestURI().getRawPath();
      this.query = http.getRequestURI().getRawQuery();
      this.body = body;
    }

    public String header(String name)
    {
      return http.getRequestHeaders().getFirst(name);
    }

    /** A query or form parameter, decoded; null when absent. */
    public String param(String name)
    {
      for (String part : new String[] { query, body }) {
        if (part == null) continue;
        for (String pair : part.split("&")) {
          int eq = pair.indexOf('=');
          String key = java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
          if (key.equals(name)) return eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
      }
      return null;
    }

    public void send(int status, String contentType, byte[] bytes) throws IOException
    {
      if (contentType != null) http.getResponseHeaders().set("Content-Type", contentType);
      http.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
      try (OutputStream out = http.getResponseBody()) {
        out.write(bytes);
      }
    }

    public void send(int status, String contentType, String text) throws IOException
    {
      send(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public void json(int status, String json) throws IOException
    {
      send(status, "application/json; charset=utf-8", json);
    }
  }

  /** Answers one exchange. */
  public interface Handler
  {
    void handle(Exchange exchange) throws Exception;
  }

  private static final class Route
  {
    final String host, prefix;
    final Handler handler;

    Route(String host, String prefix, Handler handler)
    {
      this.host = host;
      this.prefix = prefix;
      this.handler = handler;
    }
  }

  private static StandInServer instance;

  private final List<Route> routes = new ArrayList<>();
  private final List<Exchange> received = Collections.synchronizedList(new ArrayList<>());
  private final List<HttpServer> servers = new ArrayList<>();

  /** Starts the server once per JVM (later calls return the running one). */
  public static synchronized StandInServer start() throws Exception
  {
    if (instance == null) {
      StandInServer server = new StandInServer();
      // each part of the stand-in registers its hosts and paths here
      ContentStandIn.register(server);
      PlayerStandIn.register(server);
      AdStandIn.register(server);
      DisqusStandIn.register(server);
      TwitterStandIn.register(server);
      GeocoderStandIn.register(server);
      server.listen();
      instance = server;
    }
    return instance;
  }

  /** A JSON data file of the stand-in, from stubs/data (or -Dstandin.data). */
  static org.json.JSONObject data(String name) throws IOException, org.json.JSONException
  {
    java.nio.file.Path path = java.nio.file.Paths.get(System.getProperty("standin.data", "stubs/data"), name);
    return new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(path), StandardCharsets.UTF_8));
  }

  /** Answers requests to host (as the hosts file names it) whose path starts with prefix. */
  public synchronized void route(String host, String prefix, Handler handler)
  {
    routes.add(new Route(host.toLowerCase(Locale.ROOT), prefix, handler));
  }

  /** The requests received so far, oldest first. */
  public List<Exchange> received()
  {
    synchronized (received) {
      return new ArrayList<>(received);
    }
  }

  private void listen() throws Exception
  {
    // the address that the hosts file gives this stand-in's own name
    InetAddress address = InetAddress.getByName("standin.test");
    HttpServer http = HttpServer.create(new InetSocketAddress(address, Integer.getInteger("standin.http.port", 80)), 50);
    HttpsServer https = HttpsServer.create(new InetSocketAddress(address, Integer.getInteger("standin.https.port", 443)), 50);
    https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
    for (HttpServer server : new HttpServer[] { http, https }) {
      server.createContext("/", this::dispatch);
      server.setExecutor(Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
      }));
      server.start();
      servers.add(server);
    }
  }

  private static SSLContext sslContext() throws Exception
  {
    char[] password = System.getProperty("standin.keystore.password", "standin").toCharArray();
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/stubs/standin-keys.p12"))) {
      keys.load(in, password);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, password);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    return context;
  }

  private void dispatch(HttpExchange http) throws IOException
  {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    try (InputStream in = http.getRequestBody()) {
      in.transferTo(body);
    }
    Exchange exchange = new Exchange(http, body.toString(StandardCharsets.UTF_8));
    received.add(exchange);
    Route match = null;
    synchronized (this) {
      for (Route route : routes) {
        if (route.host.equals(exchange.host) && exchange.path.startsWith(route.prefix)
            && (match == null || route.prefix.length() > match.prefix.length())) {
          match = route;
        }
      }
    }
    try {
      if (match == null) {
        exchange.send(404, "text/plain", "no stand-in for " + exchange.host + exchange.path);
      } else {
        match.handler.handle(exchange);
      }
    } catch (Exception e) {
      exchange.send(500, "text/plain", String.valueOf(e));
    } finally {
      http.close();
    }
  }
}
