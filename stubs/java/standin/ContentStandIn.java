/*
 * Stand-in for the app's content server (app-backend.example, named by the backend_url_* settings
 * in res/values/backend_settings.xml), which cannot be reached here. It answers every endpoint
 * that the backend's requests call, in the JSON shapes that the backend's parsers read, computing
 * each answer from the request (region, tag, page and limit, id, If-Modified-Since, the Basic
 * credentials) and from the content in stubs/data/content.json (or -Dstandin.data). It keeps the
 * votes and newsletter subscriptions posted to it, and serves the images its JSON names as plain
 * one-colour placeholders.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Answers the content backend's requests on one host: register reads the content file once and
 * routes each endpoint through route, which can demand Basic credentials and turns JSON errors
 * into IOExceptions. Each GET handler builds its JSON from that content on every request and hands
 * it to conditional, which sets Last-Modified and may answer 304 instead. Votes and newsletter
 * subscriptions are kept in concurrent maps for the life of the instance. A vote also moves
 * questionsUpdated forward, so a client's cached questions stop matching while the rest of the
 * content keeps the file's time. Every image URL in the answers points back at /images/, which
 * draws a PNG from the path.
 */
public final class ContentStandIn
{
  static final String HOST = "app-backend.example";
  private static final String BASE = "https://" + HOST;
  private static final String WS = "/webservices/mobile/";
  /**
   * Page size for items when limit is absent or not a number, and the limit written into every
   * list URL that tags and article give out.
   */
  private static final int DEFAULT_LIMIT = 15;
  /**
   * FORECASTS[f] names entry f of a town's forecast array, so each town in the data needs at least
   * these eight entries, in this order.
   */
  private static final String[] FORECASTS = { "day", "day_am", "tomorrow", "tomorrow_am", "j2", "j2_am", "j3", "j3_am" };

  private interface Answer
  {
    void answer(StandInServer.Exchange exchange) throws IOException, JSONException;
  }

  private final JSONObject data;
  private final JSONObject regions;
  /** Last-Modified of the content: the data file's time; the questions change with each vote. */
  private final long updated;
  /**
   * Volatile because GET handlers read it without a lock while answer writes it inside
   * synchronized (this).
   */
  private volatile long questionsUpdated;
  /**
   * Keyed by answer id alone; questions adds the count found under each answer's id to that
   * answer's base count.
   */
  private final Map<String, Integer> votes = new ConcurrentHashMap<>();
  /**
   * Region name to the set of addresses subscribed there; a set is made on a region's first
   * subscription.
   */
  private final Map<String, Set<String>> subscribers = new ConcurrentHashMap<>();

  private ContentStandIn(Path file) throws IOException, JSONException
  {
    data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    regions = data.getJSONObject("regions");
    // Cut to whole seconds because HTTP dates carry no milliseconds: 1700000000123 becomes
    // 1700000000000, so an If-Modified-Since that echoes Last-Modified parses back equal and can
    // give 304.
    updated = Files.getLastModifiedTime(file).toMillis() / 1000 * 1000;
    questionsUpdated = updated;
  }

  public static void register(StandInServer server) throws IOException, JSONException
  {
    // The data folder comes from the standin.data system property, stubs/data when unset.
    ContentStandIn content = new ContentStandIn(Paths.get(System.getProperty("standin.data", "stubs/data"), "content.json"));
    // The boolean asks for Basic credentials; answer, newsletter, versioning, the TV programme and
    // images are open.
    content.route(server, WS + "app.json", true, content::app);
    content.route(server, WS + "items.json", true, content::items);
    content.route(server, WS + "article.json", true, content::article);
    content.route(server, WS + "tags.json", true, content::tags);
    content.route(server, WS + "lives.json", true, content::lives);
    content.route(server, WS + "lives_infos.json", true, content::livesInfos);
    content.route(server, WS + "meteo.json", true, content::meteo);
    content.route(server, WS + "meteo_home.json", true, content::meteoHome);
    content.route(server, WS + "newscasts.json", true, content::newscasts);
    content.route(server, WS + "question.json", true, content::questions);
    content.route(server, WS + "answer.json", false, content::answer);
    content.route(server, WS + "newsletter.json", false, content::newsletter);
    content.route(server, WS + "versioning.json", false, content::versioning);
    content.route(server, "/programme-tv/", false, content::tvProgram);
    content.route(server, "/images/", false, content::image);
  }

  private void route(StandInServer server, String path, boolean authenticated, Answer answer)
  {
    server.route(HOST, path, exchange -> {
      try {
        // Credentials are checked before the handler runs, so an unauthorised request gets only
        // the 401.
        if (authenticated && !authorized(exchange)) {
          exchange.send(401, "text/plain", "Basic credentials required");
        } else {
          answer.answer(exchange);
        }
      } catch (JSONException e) {
        // Handlers may throw JSONException, for instance when content.json lacks a key they read;
        // it is wrapped so the server's handler sees only IOException.
        throw new IOException(e);
      }
    });
  }

  private boolean authorized(StandInServer.Exchange exchange) throws JSONException
  {
    String header = exchange.header("Authorization");
    // "Basic " is six characters, hence the substring(6) below.
    if (header == null || !header.startsWith("Basic ")) return false;
    try {
      String credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
      // The decoded "user:password" text must equal the data's "auth" string exactly.
      return credentials.equals(data.getString("auth"));
    } catch (IllegalArgumentException e) {
      // Base64 that does not decode counts as unauthorised, giving a 401 rather than an error.
      return false;
    }
  }

  /** Answers 304 when the client's copy (If-Modified-Since) is as new as the content, else 200. */
  private static void conditional(StandInServer.Exchange exchange, long modified, Object json) throws IOException
  {
    // Last-Modified is set before the choice, so a 304 carries it too.
    exchange.http.getResponseHeaders().set("Last-Modified",
        DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(modified).atZone(ZoneOffset.UTC)));
    String since = exchange.header("If-Modified-Since");
    if (since != null) {
      try {
        // The comparison is >=, so a client that sends back the exact Last-Modified it was given
        // gets 304; a later content time gives 200.
        if (ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() >= modified) {
          // No content type and an empty body for 304.
          exchange.send(304, null, new byte[0]);
          return;
        }
      } catch (RuntimeException unreadable) {
        // an unreadable date asks for the whole answer
      }
    }
    exchange.json(200, json.toString());
  }

  private static boolean method(StandInServer.Exchange exchange, String method) throws IOException
  {
    // On a wrong method this sends the 405 itself; callers just return when it gives false.
    if (exchange.method.equals(method)) return true;
    exchange.send(405, "text/plain", "only " + method);
    return false;
  }

  private static String encode(String value)
  {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }

  private static String image(String kind, String id, String style)
  {
    return BASE + "/images/" + kind + "/" + encode(id) + ".png" + (style == null ? "" : "?style=" + encode(style));
  }

  private static int intParam(StandInServer.Exchange exchange, String name, int fallback)
  {
    try {
      // Integer.parseInt(null) also throws NumberFormatException, so a missing parameter gets the
      // fallback as well.
      return Integer.parseInt(exchange.param(name));
    } catch (NumberFormatException e) {
      return fallback;
    }
  }

  private void app(StandInServer.Exchange exchange) throws IOException
  {
    exchange.send(200, "text/plain", "ok");
  }

  private static boolean tagged(JSONObject item, String tag) throws JSONException
  {
    // Tags match case-insensitively, so page=Sport finds an item tagged "sport".
    JSONArray tags = item.getJSONArray("tags");
    for (int i = 0; i < tags.length(); i++) {
      if (tags.getString(i).equalsIgnoreCase(tag)) return true;
    }
    return false;
  }

  private JSONObject item(String id)
  {
    JSONArray items = data.optJSONArray("items");
    for (int i = 0; i < items.length(); i++) {
      JSONObject item = items.optJSONObject(i);
      // The id is compared as its decimal text, so "42" finds item 42 but "042" finds nothing and
      // null is returned.
      if (String.valueOf(item.optInt("id")).equals(id)) return item;
    }
    return null;
  }

  /** An item as the lists give it. */
  private static JSONObject listed(JSONObject item, String style) throws JSONException
  {
    // main_tag is the item's first tag, so each listed item needs at least one.
    String id = String.valueOf(item.getInt("id"));
    JSONObject json = new JSONObject()
        .put("id", item.getInt("id"))
        .put("type", item.getString("type"))
        .put("title", item.getString("title"))
        .put("description", item.getString("description"))
        .put("main_tag", item.getJSONArray("tags").getString(0))
        .put("url_thumbnail", image("items", id, style))
        .put("url_ressource", BASE + "/" + item.getString("region") + "/" + id + ".html")
        .put("credits", "Régions Outre-mer");
    // Only items with a video id get id_sivideo and the shared video picto.
    if (item.has("id_sivideo")) {
      json.put("id_sivideo", item.getString("id_sivideo"));
      json.put("url_picto", image("picto", "video", null));
    }
    return json;
  }

  /**
   * A region's items for a tag ("home": all of them), one page of limit items, pages from 1, with
   * the tag's social networks ("sns") when it has them.
   */
  private void items(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    if (!method(exchange, "GET")) return;
    String region = exchange.param("region");
    // Without a page the whole region is listed, as for "home".
    String page = exchange.param("page") == null ? "home" : exchange.param("page");
    int current = intParam(exchange, "current", 1);
    // limit is held at 1 or more, so limit=0 or a negative limit lists one item per page.
    int limit = Math.max(1, intParam(exchange, "limit", DEFAULT_LIMIT));
    if (region == null || !regions.has(region)) {
      exchange.send(404, "text/plain", "unknown region " + region);
      return;
    }
    // Checked after the region, so an unknown region gives 404 even with a bad page number.
    if (current < 1) {
      exchange.send(400, "text/plain", "pages count from 1");
      return;
    }
    JSONArray all = data.getJSONArray("items");
    JSONArray items = new JSONArray();
    int total = 0;
    for (int i = 0; i < all.length(); i++) {
      JSONObject item = all.getJSONObject(i);
      // An item counts when it belongs to the region and either the page is "home" or the item
      // carries the page's tag.
      if (!item.getString("region").equals(region) || !(page.equalsIgnoreCase("home") || tagged(item, page))) continue;
      // Only matches whose running index falls in [(current-1)*limit, current*limit) are listed:
      // current 2 with limit 15 lists matches 15 to 29.
      if (total >= (current - 1) * limit && total < current * limit) items.put(listed(item, exchange.param("image_style")));
      // total counts every match, not only this page's, so the next link can be decided below.
      total++;
    }
    JSONObject paging = new JSONObject();
    // Any current parameter is cut from the query before a new one is appended:
    // "region=x&current=2&limit=5" becomes "region=x&limit=5", and the next link ends
    // "&current=3".
    String self = BASE + exchange.path + "?" + exchange.query.replaceAll("&?current=\\d*", "");
    if (current > 1) paging.put("previous", self + "&current=" + (current - 1));
    // With 31 matches and limit 15, page 2 gets a next link (30 < 31) and page 3 does not.
    if (current * limit < total) paging.put("next", self + "&current=" + (current + 1));
    JSONObject answer = new JSONObject()
        .put("description", regions.getJSONObject(region).getString("name") + " : " + page)
        .put("items", items)
        .put("paging", paging);
    JSONObject tag = regionTag(region, page);
    // sns is added only when the page names one of the region's tags and that tag has sns.
    if (tag != null && tag.has("sns")) answer.put("sns", tag.getJSONObject("sns"));
    conditional(exchange, updated, answer);
  }

  private JSONObject regionTag(String region, String name) throws JSONException
  {
    JSONArray tags = regions.getJSONObject(region).getJSONArray("tags");
    for (int i = 0; i < tags.length(); i++) {
      // Name match ignores case; null when the region has no such tag.
      if (tags.getJSONObject(i).getString("name").equalsIgnoreCase(name)) return tags.getJSONObject(i);
    }
    return null;
  }

  private void article(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    if (!method(exchange, "GET")) return;
    // A missing id_article skips the lookup and gives the same 404 as an unknown id.
    JSONObject item = exchange.param("id_article") == null ? null : item(exchange.param("id_article"));
    if (item == null) {
      exchange.send(404, "text/plain", "no article " + exchange.param("id_article"));
      return;
    }
    String id = String.valueOf(item.getInt("id"));
    String region = item.getString("region");
    // The main tag is the first tag; when it is not one of the region's tags, tag stays null and
    // is_main_tag_event is false.
    String mainTag = item.getJSONArray("tags").getString(0);
    JSONObject tag = regionTag(region, mainTag);
    JSONArray linked = new JSONArray();
    JSONArray ids = item.optJSONArray("linked");
    // The null check lets items without a "linked" array have an empty list.
    for (int i = 0; ids != null && i < ids.length(); i++) {
      linked.put(listed(item(ids.getString(i)), exchange.param("image_style")));
    }
    JSONObject answer = new JSONObject()
        .put("id_article", item.getInt("id"))
        .put("title", item.getString("title"))
        .put("short_title", item.getString("title"))
        .put("author", item.optString("author", "La rédaction"))
        .put("body", "<p>" + item.getString("description") + "</p>")
        .put("id_disqus", item.optString("id_disqus", "article-" + id))
        .put("image", new JSONObject()
            .put("url_image", image("items", id, exchange.param("image_style")))
            .put("caption", item.getString("title"))
            .put("copyright", "Régions Outre-mer"))
        .put("linked_articles", linked)
        .put("main_tag", mainTag)
        .put("is_main_tag_event", tag != null && tag.optBoolean("is_event"))
        .put("url_main_tag", BASE + WS + "items.json?region=" + region + "&page=" + encode(mainTag) + "&limit=" + DEFAULT_LIMIT)
        .put("url_partage", BASE + "/" + region + "/" + id + ".html")
        .put("publication_date", item.getString("date"))
        .put("modification_date", item.optString("modified", item.getString("date")));
    conditional(exchange, updated, answer);
  }

  /** Each region's tags, each with the URL of its list, then the topics that every region shares. */
  private void tags(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    if (!method(exchange, "GET")) return;
    JSONObject answer = new JSONObject();
    for (Iterator<String> keys = regions.keys(); keys.hasNext(); ) {
      String region = keys.next();
      JSONArray tags = new JSONArray();
      JSONArray given = regions.getJSONObject(region).getJSONArray("tags");
      for (int i = 0; i < given.length(); i++) {
        String name = given.getJSONObject(i).getString("name");
        // Each tag's URL is the items list for that region and tag at the default limit, so it
        // opens page 1.
        tags.put(new JSONObject().put("name", name).put("is_event", given.getJSONObject(i).optBoolean("is_event"))
            .put("url", BASE + WS + "items.json?region=" + region + "&page=" + encode(name) + "&limit=" + DEFAULT_LIMIT));
      }
      answer.put(region, tags);
    }
    JSONArray topics = new JSONArray();
    JSONArray given = data.getJSONArray("topics");
    for (int i = 0; i < given.length(); i++) {
      String name = given.getJSONObject(i).getString("name");
      topics.put(new JSONObject().put("name", name).put("is_event", false)
          .put("url", BASE + WS + "items.json?page=" + encode(name) + "&limit=" + DEFAULT_LIMIT));
    }
    conditional(exchange, updated, answer.put("topics", topics));
  }

  /** One live per former region, under its name (the back name that the regions module asks for). */
  private void lives(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    if (!method(exchange, "GET")) return;
    JSONObject answer = new JSONObject();
    for (Iterator<String> keys = regions.keys(); keys.hasNext(); ) {
      // Each region lists its lives under former region names, and the answer is keyed by those
      // names in one flat object.
      JSONObject lives = regions.getJSONObject(keys.next()).getJSONObject("lives");
      for (Iterator<String> former = lives.keys(); former.hasNext(); ) {
        String region = former.next();
        JSONObject live = lives.getJSONObject(region);
        JSONObject json = new JSONObject().put("url_video", BASE + "/live/" + region + ".m3u8").put("id_sivideo", live.getString("id_sivideo"));
        // url_radio appears only when the live is marked radio.
        if (live.optBoolean("radio")) json.put("url_radio", BASE + "/live/" + region + ".mp3");
        answer.put(region, json);
      }
    }
    conditional(exchange, updated, answer);
  }

  private void livesInfos(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    if (!method(exchange, "GET")) return;
    JSONObject answer = new JSONObject();
    for (Iterator<String> keys = regions.keys(); keys.hasNext(); ) {
      String region = keys.next();
      JSONObject info = regions.getJSONObject(region).getJSONObject("live_info");
      JSONObject json = new JSONObject();
      // Each description appears only when given, so a region with neither gets an empty object.
      if (info.has("video")) json.put("video_description", info.getString("video"));
      if (info.has("audio")) json.put("audio_description", info.getString("audio"));
      answer.put(region, json);
    }
    conditional(exchange, updated, answer);
  }

  /** Each forecast is [temperature, weather]; its picto is a placeholder image named by the weather. */
  private static void forecast(JSONObject json, String when, JSONArray forecast) throws JSONException
  {
    // For "day" and [28, "sunny"] this puts temperature_day 28, weather_day "sunny" and picto_day
    // .../images/meteo/sunny.png.
    json.put("temperature_" + when, forecast.getInt(0))
        .put("weather_" + when, forecast.getString(1))
        .put("picto_" + when, image("meteo", forecast.getString(1), null));
  }

  private void meteo(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    if (!method(exchange, "GET")) return;
    JSONObject answer = new JSONObject();
    for (Iterator<String> keys = regions.keys(); keys.hasNext(); ) {
      String region = keys.next();
      JSONArray towns = regions.getJSONObject(region).getJSONArray("meteo");
      JSONArray list = new JSONArray();
      for (int i = 0; i < towns.length(); i++) {
        JSONObject town = new JSONObject().put("ville", towns.getJSONObject(i).getString("ville"));
        for (int f = 0; f < FORECASTS.length; f++) {
          forecast(town, FORECASTS[f], towns.getJSONObject(i).getJSONArray("forecast").getJSONArray(f));
        }
        list.put(town);
      }
      answer.put(region, list);
    }
    conditional(exchange, updated, answer);
  }

  /** The home screen's weather: each region's first town, today. */
  private void meteoHome(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    if (!method(exchange, "GET")) return;
    JSONObject answer = new JSONObject();
    for (Iterator<String> keys = regions.keys(); keys.hasNext(); ) {
      String region = keys.next();
      // Takes the region's first town and its first forecast, so every region needs at least one
      // town.
      JSONObject town = regions.getJSONObject(region).getJSONArray("meteo").getJSONObject(0);
      JSONObject json = new JSONObject().put("ville", town.getString("ville"));
      forecast(json, "day", town.getJSONArray("forecast").getJSONArray(0));
      // The home screen keeps temperature_day and picto_day but not weather_day.
      json.remove("weather_day");
      answer.put(region, json);
    }
    conditional(exchange, updated, answer);
  }

  private static JSONObject newscast(JSONObject cast) throws JSONException
  {
    // The video id names the image, the stream and the share URL alike.
    String id = cast.getString("id_sivideo");
    return new JSONObject()
        .put("titre", cast.getString("titre"))
        .put("date", cast.getString("date"))
        .put("id_sivideo", id)
        .put("url_image", image("newscasts", id, null))
        .put("url_video", BASE + "/videos/" + id + ".m3u8")
        .put("url_share", BASE + "/replay/" + id);
  }

  /** A region's newscasts by category, with the latest of them all as "mea". */
  private void newscasts(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    if (!method(exchange, "GET")) return;
    String region = exchange.param("region");
    if (region == null || !regions.has(region)) {
      exchange.send(404, "text/plain", "unknown region " + region);
      return;
    }
    JSONObject categories = regions.getJSONObject(region).getJSONObject("newscasts");
    JSONObject answer = new JSONObject();
    JSONObject latest = null;
    for (Iterator<String> keys = categories.keys(); keys.hasNext(); ) {
      String category = keys.next();
      JSONArray casts = new JSONArray();
      for (int i = 0; i < categories.getJSONArray(category).length(); i++) {
        JSONObject cast = categories.getJSONArray(category).getJSONObject(i);
        casts.put(newscast(cast));
        // Dates are compared as strings, so the latest is the lexically greatest; on a tie the
        // first one seen is kept.
        if (latest == null || cast.getString("date").compareTo(latest.getString("date")) > 0) latest = cast;
      }
      answer.put(category, casts);
    }
    // A region without newscasts gets no "mea".
    if (latest != null) answer.put("mea", newscast(latest));
    conditional(exchange, updated, answer);
  }

  /** Each region's question of the day, each answer with the votes it has, votes posted here included. */
  private void questions(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    if (!method(exchange, "GET")) return;
    JSONObject answer = new JSONObject();
    for (Iterator<String> keys = regions.keys(); keys.hasNext(); ) {
      String region = keys.next();
      JSONObject question = regions.getJSONObject(region).getJSONObject("question");
      JSONArray possible = new JSONArray();
      JSONArray answers = question.getJSONArray("answers");
      for (int i = 0; i < answers.length(); i++) {
        String id = answers.getJSONArray(i).getString(0);
        possible.put(new JSONObject().put("id_answer", id).put("text", answers.getJSONArray(i).getString(1))
            .put("answer", answers.getJSONArray(i).getInt(2) + votes.getOrDefault(id, 0)));
      }
      answer.put(region, new JSONObject()
          .put("id_question", question.getInt("id_question"))
          .put("questions", question.getString("question"))
          .put("possible_answer", possible)
          .put("url_answer", BASE + WS + "answer.json"));
    }
    // Uses questionsUpdated rather than the file's time, so a cached copy stays valid only until
    // the next vote.
    conditional(exchange, questionsUpdated, answer);
  }

  /** A vote (form id_question, id_answer) for one of the answers of that question. */
  private void answer(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    if (!method(exchange, "POST")) return;
    String question = exchange.param("id_question"), id = exchange.param("id_answer");
    for (Iterator<String> keys = regions.keys(); keys.hasNext(); ) {
      JSONObject asked = regions.getJSONObject(keys.next()).getJSONObject("question");
      JSONArray answers = asked.getJSONArray("answers");
      for (int i = 0; i < answers.length(); i++) {
        // A vote counts only when the answer id is one of the answers of the question whose id
        // matches, compared as decimal text.
        if (String.valueOf(asked.getInt("id_question")).equals(question) && answers.getJSONArray(i).getString(0).equals(id)) {
          synchronized (this) {
            votes.merge(id, 1, Integer::sum);
            // Moves the time at least one second forward and rounds it to a second: from 5000 with
            // the clock at 5400 it becomes 6000, so two votes in the same second still give
            // distinct, newer Last-Modified values.
            questionsUpdated = Math.max(questionsUpdated + 1000, System.currentTimeMillis() / 1000 * 1000);
          }
          exchange.json(200, new JSONObject().put("code", "1").put("message", "Vote enregistré").toString());
          return;
        }
      }
    }
    // No region had a matching question and answer: 400 with code "0".
    exchange.json(400, new JSONObject().put("code", "0").put("message", "Question ou réponse inconnue").toString());
  }

  /** Subscribes (action subscribe) or unsubscribes a mail address to a region's newsletter. */
  private void newsletter(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    if (!method(exchange, "POST")) return;
    String region = exchange.param("region"), action = exchange.param("action"), mail = exchange.param("mail");
    String code = "0", message;
    if (mail == null || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
      message = "Adresse e-mail invalide";
    } else if (region == null || !regions.has(region)) {
      message = "Région inconnue";
    } else if ("subscribe".equals(action)) {
      // Set.add gives false for an address already subscribed, which reports code "0".
      code = subscribers.computeIfAbsent(region, r -> ConcurrentHashMap.newKeySet()).add(mail) ? "1" : "0";
      message = code.equals("1") ? "Inscription enregistrée" : "Adresse déjà inscrite";
    } else if ("unsubscribe".equals(action)) {
      Set<String> subscribed = subscribers.get(region);
      // A region that never had a subscriber has no set, which also gives code "0".
      code = subscribed != null && subscribed.remove(mail) ? "1" : "0";
      message = code.equals("1") ? "Désinscription enregistrée" : "Adresse non inscrite";
    } else {
      message = "Action inconnue";
    }
    // Every outcome is a 200; success or failure is told only by code and message.
    exchange.json(200, new JSONObject().put("code", code).put("message", message).toString());
  }

  private void versioning(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    // Answered for any method, without credentials and without Last-Modified.
    exchange.json(200, new JSONObject().put("version", data.getJSONObject("version")).toString());
  }

  /** A region's TV programme page: the first newscast of each category, with its time. */
  private void tvProgram(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    // "/programme-tv/x.html" gives region "x"; the path without ".html" gives the same.
    String region = exchange.path.substring("/programme-tv/".length()).replaceFirst("\\.html$", "");
    if (!regions.has(region)) {
      exchange.send(404, "text/plain", "unknown region " + region);
      return;
    }
    JSONObject categories = regions.getJSONObject(region).getJSONObject("newscasts");
    StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Programme TV</title></head><body><h1>")
        .append(regions.getJSONObject(region).getString("name")).append("</h1><ul>");
    for (Iterator<String> keys = categories.keys(); keys.hasNext(); ) {
      // Every category needs at least one newscast, and that first newscast needs a "time".
      JSONObject first = categories.getJSONArray(keys.next()).getJSONObject(0);
      html.append("<li>").append(first.getString("time")).append(" ").append(first.getString("titre")).append("</li>");
    }
    exchange.send(200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString());
  }

  /** A 16x16 PNG of one colour, taken from the image's path so that images tell apart. */
  private void image(StandInServer.Exchange exchange) throws IOException
  {
    // The same path always gives the same colour; the mask keeps each of the three channels
    // between 0 and 127.
    int rgb = exchange.path.hashCode() & 0x7f7f7f;
    ByteArrayOutputStream pixels = new ByteArrayOutputStream();
    // Closing the deflater finishes the compressed stream before pixels is read for IDAT.
    try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
      for (int y = 0; y < 16; y++) {
        // Each scanline starts with PNG filter type 0 (none), then 16 RGB triples: 49 bytes a row.
        deflate.write(0);
        for (int x = 0; x < 16; x++) {
          deflate.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
        }
      }
    }
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(png);
    out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
    // Width 16, height 16, 8 bits per channel, colour type 2 (RGB), then default compression,
    // filter and no interlace.
    chunk(out, "IHDR", new byte[] { 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0 });
    chunk(out, "IDAT", pixels.toByteArray());
    chunk(out, "IEND", new byte[0]);
    exchange.send(200, "image/png", png.toByteArray());
  }

  private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException
  {
    CRC32 crc = new CRC32();
    // The PNG CRC covers the chunk type and body but not the length.
    crc.update(type.getBytes(StandardCharsets.US_ASCII));
    crc.update(body);
    out.writeInt(body.length);
    out.writeBytes(type);
    out.write(body);
    // The cast keeps the CRC's low 32 bits, which is all of it.
    out.writeInt((int) crc.getValue());
  }
}
