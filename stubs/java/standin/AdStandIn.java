/*
 * Stand-in for the two ad servers that the ad SDKs call; ad services are not rebuilt. Their
 * inventory is stubs/data/ads.json, their creatives and media the placeholders in stubs/data/ads/.
 * - The OAS ad server (the domains that the app passes to XInterstitialAdDialog): GET /sdk (or
 *   /sdkl) with page and pos answers {"Ad":[...]} with the ad booked for the position, its file,
 *   click and impression URLs on the same host, or {"Ad":[]} for a position with none; a request
 *   without page or position is a 400.
 * - The Ad2play ad server (com.renvenex.utilities.Config.ENV): preroll.json (sitepage, video[,
 *   duration_vast]) answers the playlist: the prerolls, then the program given as video;
 *   banner.json and interstitial.json (sitepage) the banner and interstitial. Every tracking URL
 *   points at /track on the same host, with the campaign and the event in its query.
 * Both answer /creatives/, /media/ and /landing/ (a plain page), and record the pixels (/imp,
 * /click, /track) like every request.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class AdStandIn
{
  public static final String[] OAS_HOSTS = { "pub.ftv-publicite.fr", "ads.publisher.example" };
  public static final String AD2PLAY_HOST = "prod.adserver.example";

  /** The events that a Tracking object lists, each of which gets its URL. */
  private static final String[] EVENTS = { "impression", "clickthrough", "start", "pause", "firstQuartile",
      "midpoint", "thirdQuartile", "complete", "mute", "fullscreen", "rewind", "unmute", "expand", "collapse",
      "acceptInvitation", "close", "resume", "creativeView", "almostComplete", "exitFullscreen", "skip" };

  private static final Path DATA = Paths.get(System.getProperty("standin.data", "stubs/data"));

  private AdStandIn()
  {
  }

  private interface JsonHandler
  {
    void handle(StandInServer.Exchange exchange) throws IOException, JSONException;
  }

  public static void register(StandInServer server)
  {
    for (String host : OAS_HOSTS) {
      server.route(host, "/", json(AdStandIn::oas));
    }
    server.route(AD2PLAY_HOST, "/", json(AdStandIn::ad2play));
  }

  private static StandInServer.Handler json(JsonHandler handler)
  {
    return exchange -> {
      try {
        handler.handle(exchange);
      } catch (JSONException e) {
        throw new IOException(e);
      }
    };
  }

  private static JSONObject inventory(String server) throws IOException, JSONException
  {
    return StandInServer.data("ads.json").getJSONObject(server);
  }

  private static void oas(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    if (!exchange.path.equals("/sdk") && !exchange.path.equals("/sdkl")) {
      common(exchange);
      return;
    }
    String page = exchange.param("page"), position = exchange.param("pos");
    if (page == null || position == null) {
      exchange.send(400, "text/plain", "page and pos are required");
      return;
    }
    JSONArray ads = new JSONArray();
    JSONObject booked = inventory("oas").optJSONObject(position);
    if (booked != null) {
      String origin = "http://" + exchange.host;
      String query = "?page=" + encode(page) + "&pos=" + encode(position);
      JSONObject ad = new JSONObject(booked.toString());
      ad.put("Pos", position);
      ad.put("FileUrl", origin + booked.getString("FileUrl"));
      ad.put("ClkUrl", origin + "/click" + query);
      ad.put("ImpUrl", origin + "/imp" + query);
      ads.put(ad);
    }
    exchange.json(200, new JSONObject().put("Ad", ads).toString());
  }

  private static void ad2play(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    String origin = "http://" + exchange.host;
    String sitepage = exchange.param("sitepage");
    JSONObject inventory = inventory("ad2play");
    switch (exchange.path) {
      case "/preroll.json": {
        String video = exchange.param("video");
        if (sitepage == null || video == null) {
          exchange.send(400, "text/plain", "sitepage and video are required");
          return;
        }
        JSONArray prerolls = new JSONArray();
        JSONArray booked = inventory.getJSONArray("preroll");
        for (int i = 0; i < booked.length(); i++) {
          JSONObject ad = booked.getJSONObject(i);
          prerolls.put(new JSONObject()
              .put("src", origin + ad.getString("src"))
              .put("duration", ad.getString("duration"))
              .put("clickthrough", origin + ad.getString("clickthrough"))
              .put("tracking", tracking(origin, "preroll" + i)));
        }
        exchange.json(200, new JSONObject().put("src", video).put("autoplay", true).put("controls", true)
            .put("ads", new JSONObject().put("preroll", prerolls))
            .put("tracking", tracking(origin, "program")).toString());
        return;
      }
      case "/banner.json":
      case "/interstitial.json": {
        if (sitepage == null) {
          exchange.send(400, "text/plain", "sitepage is required");
          return;
        }
        String name = exchange.path.substring(1, exchange.path.indexOf('.'));
        JSONObject ad = new JSONObject(inventory.getJSONObject(name).toString());
        ad.put("clickthrough", origin + ad.getString("clickthrough"));
        JSONArray sources = ad.getJSONArray("sources");
        for (int i = 0; i < sources.length(); i++) {
          sources.getJSONObject(i).put("url", origin + sources.getJSONObject(i).getString("url"));
        }
        JSONObject tracking = tracking(origin, name);
        ad.put("impression", tracking.getJSONArray("impression"));
        ad.put("tracking", tracking);
        exchange.json(200, ad.toString());
        return;
      }
      default:
        common(exchange);
    }
  }

  private static JSONObject tracking(String origin, String campaign) throws JSONException
  {
    JSONObject tracking = new JSONObject();
    for (String event : EVENTS) {
      tracking.put(event, new JSONArray().put(origin + "/track?campaign=" + campaign + "&event=" + event));
    }
    return tracking;
  }

  /** Creatives, media, landing pages and pixels. */
  private static void common(StandInServer.Exchange exchange) throws IOException
  {
    String path = exchange.path;
    if (path.startsWith("/creatives/") || path.startsWith("/media/")) {
      Path file = DATA.resolve("ads").resolve(path.substring(path.lastIndexOf('/') + 1));
      if (!Files.isRegularFile(file)) {
        exchange.send(404, "text/plain", "no such file");
        return;
      }
      exchange.send(200, path.endsWith(".png") ? "image/png" : "video/mp4", Files.readAllBytes(file));
    } else if (path.startsWith("/landing/") || path.equals("/click")) {
      exchange.send(200, "text/html; charset=utf-8", "<html><body><h1>Advertiser page</h1></body></html>");
    } else if (path.equals("/imp") || path.equals("/track")) {
      exchange.send(200, "image/gif", new byte[0]);
    } else {
      exchange.send(404, "text/plain", "no such page");
    }
  }

  private static String encode(String value)
  {
    return java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
  }
}
