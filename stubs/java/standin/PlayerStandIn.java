/*
 * The video player's part of the stand-in server (fr.telrobex.player.webservice and the media CDN):
 * the geo service answers the country of data/videos.json; the gateway answers a video id with the
 * "gateway" JSON of that file, or a 404 ErrorResponse for an unknown id; the tokenizer signs a
 * media URL (HMAC-SHA256 of its path with the file's secret) unless the file says it refuses; the
 * media host serves the files of stubs/media, answering 403 with X-ErrorType "geo" when the
 * country may not see a video and "token" when a video that needs a signature comes without a
 * valid one.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Only a single range with a first byte is served: a suffix range such as bytes=-500 makes
 * parseInt throw, and a start past the end makes copyOfRange throw, so the server answers 500,
 * where an HTTP server following the range standard returns the last 500 bytes or a 416.
 */
public final class PlayerStandIn
{
  public static final String GEO = "geo.cdn.example";
  public static final String GATEWAY = "player.webservices.broadcaster.example";
  public static final String TOKENIZER = "tokenizer.cdn.example";
  public static final String MEDIA = "media.cdn.example";

  private final JsonObject data;
  private final Path mediaDir;

  private PlayerStandIn(Path stubs) throws IOException
  {
    data = JsonParser.parseString(Files.readString(stubs.resolve("data/videos.json"))).getAsJsonObject();
    mediaDir = stubs.resolve("media");
  }

  public static void register(StandInServer server) throws IOException
  {
    PlayerStandIn standIn = new PlayerStandIn(Paths.get(System.getProperty("standin.stubs", "stubs")));
    server.route(GEO, "/ws/edgescape.json", standIn::geo);
    server.route(GATEWAY, "/v1/videos/", standIn::gateway);
    server.route(TOKENIZER, "/esi/TA", standIn::tokenize);
    server.route(MEDIA, "/", standIn::media);
  }

  private String country()
  {
    return data.get("country").getAsString();
  }

  private void geo(StandInServer.Exchange exchange) throws IOException
  {
    JsonObject geoInfo = new JsonObject();
    geoInfo.addProperty("country_code", country());
    JsonObject reponse = new JsonObject();
    reponse.add("geo_info", geoInfo);
    JsonObject answer = new JsonObject();
    answer.add("reponse", reponse);
    exchange.json(200, answer.toString());
  }

  private void gateway(StandInServer.Exchange exchange) throws IOException
  {
    String id = java.net.URLDecoder.decode(exchange.path.substring("/v1/videos/".length()), StandardCharsets.UTF_8);
    JsonObject video = data.getAsJsonObject("videos").getAsJsonObject(id);
    if (video == null) {
      JsonObject error = new JsonObject();
      error.addProperty("id", id);
      error.addProperty("code", 2004);
      error.addProperty("message", "La vidéo demandée n'existe pas.");
      exchange.json(404, error.toString());
      return;
    }
    exchange.json(200, video.getAsJsonObject("gateway").toString());
  }

  /** The video whose media URL has this path, or null. */
  private JsonObject videoOfPath(String path)
  {
    for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("videos").entrySet()) {
      JsonObject video = entry.getValue().getAsJsonObject();
      String url = video.getAsJsonObject("gateway").getAsJsonObject("video").get("url").getAsString();
      if (URI.create(url).getPath().equals(path)) return video;
    }
    return null;
  }

  private static String rule(JsonObject video, String name)
  {
    JsonObject media = video == null ? null : video.getAsJsonObject("media");
    return media != null && media.has(name) && media.get(name).isJsonPrimitive() ? media.get(name).getAsString() : null;
  }

  private String signature(String path)
  {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(data.get("token_secret").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      StringBuilder hex = new StringBuilder();
      for (byte b : mac.doFinal(path.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
      return hex.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private void tokenize(StandInServer.Exchange exchange) throws IOException
  {
    String url = exchange.param("url");
    URI uri = url == null ? null : URI.create(url);
    JsonObject video = uri == null ? null : videoOfPath(uri.getPath());
    if (uri == null || "refused".equals(rule(video, "token"))) {
      exchange.json(403, "{\"message\": \"not signed\"}");
      return;
    }
    JsonObject answer = new JsonObject();
    answer.addProperty("url", url + (uri.getRawQuery() == null ? "?" : "&") + "token=" + URLEncoder.encode(signature(uri.getPath()), StandardCharsets.UTF_8));
    exchange.json(200, answer.toString());
  }

  private void media(StandInServer.Exchange exchange) throws IOException
  {
    JsonObject video = videoOfPath(exchange.path);
    JsonElement countries = video == null || video.getAsJsonObject("media") == null ? null : video.getAsJsonObject("media").get("countries");
    if (countries instanceof JsonArray && !((JsonArray) countries).contains(data.get("country"))) {
      exchange.http.getResponseHeaders().set("X-ErrorType", "geo");
      exchange.send(403, "text/plain", "geo");
      return;
    }
    String token = rule(video, "token");
    if (token != null && !signature(exchange.path).equals(exchange.param("token"))) {
      exchange.http.getResponseHeaders().set("X-ErrorType", "token");
      exchange.send(403, "text/plain", "token");
      return;
    }
    JsonElement file = data.getAsJsonObject("files").get(exchange.path);
    if (file == null) {
      exchange.send(404, "text/plain", "no media " + exchange.path);
      return;
    }
    byte[] bytes = Files.readAllBytes(mediaDir.resolve(file.getAsString()));
    String name = file.getAsString();
    String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp2t";
    String range = exchange.header("Range");
    if (range != null && range.startsWith("bytes=")) {
      String[] bounds = range.substring(6).split("-", -1);
      int from = Integer.parseInt(bounds[0]);
      int to = bounds[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(bounds[1]), bytes.length - 1);
      exchange.http.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
      exchange.send(206, type, java.util.Arrays.copyOfRange(bytes, from, to + 1));
      return;
    }
    exchange.send(200, type, bytes);
  }
}
