/*
 * Stand-in for Twitter's API (api.twitter.com), as twitter4j calls it: OAuth 1 request and access
 * tokens and OAuth 2 application-only tokens (a plain sign-in: the authenticate page sends the
 * browser straight back to the callback with a verifier), then show user, show status, update
 * status, retweet, search and home timeline. Users and tweets come from stubs/data/twitter.json;
 * answers are computed from the request, and a posted tweet or retweet is kept and shown
 * afterwards. Requests without a known token get Twitter's 401 error.
 */
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps users, tweets and tokens in memory and checks no OAuth signature or consumer secret,
 * unlike Twitter, which rejects a request whose signature does not validate.
 */
final class TwitterStandIn
{
  private static final String HOST = "api.twitter.com";
  private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

  private final Map<Long, JSONObject> users = new HashMap<>();
  private final List<JSONObject> tweets = new ArrayList<>();
  private final long login;
  /** request token -> verifier (null until the user authorized), access token -> user id */
  private final Map<String, String> requestTokens = new HashMap<>();
  private final Map<String, Long> accessTokens = new HashMap<>();
  private final List<String> bearerTokens = new ArrayList<>();
  private final AtomicLong ids = new AtomicLong(1468000000000000000L);

  private TwitterStandIn() throws IOException, JSONException
  {
    JSONObject data = StandInServer.data("twitter.json");
    JSONArray list = data.getJSONArray("users");
    for (int i = 0; i < list.length(); i++) {
      JSONObject user = list.getJSONObject(i);
      user.put("id_str", String.valueOf(user.getLong("id")));
      users.put(user.getLong("id"), user);
    }
    login = data.getLong("login");
    list = data.getJSONArray("tweets");
    for (int i = 0; i < list.length(); i++) {
      JSONObject tweet = list.getJSONObject(i);
      tweets.add(status(tweet.getLong("id"), tweet.getLong("user"), tweet.getString("created_at"), tweet.getString("text")));
    }
  }

  static void register(StandInServer server) throws IOException, JSONException
  {
    TwitterStandIn twitter = new TwitterStandIn();
    server.route(HOST, "/oauth/request_token", twitter::requestToken);
    server.route(HOST, "/oauth/authenticate", twitter::authenticate);
    server.route(HOST, "/oauth/authorize", twitter::authenticate);
    server.route(HOST, "/oauth/access_token", twitter::accessToken);
    server.route(HOST, "/oauth2/token", twitter::bearerToken);
    server.route(HOST, "/1.1/", twitter::api);
  }

  private synchronized void requestToken(StandInServer.Exchange exchange) throws IOException
  {
    Map<String, String> oauth = oauth(exchange);
    String callback = oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : exchange.param("oauth_callback");
    if (oauth.get("oauth_consumer_key") == null || callback == null) {
      exchange.send(401, "text/plain", "Failed to validate oauth signature and token");
      return;
    }
    String token = "request-" + ids.incrementAndGet();
    requestTokens.put(token, null);
    exchange.send(200, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret=secret-" + token
        + "&oauth_callback_confirmed=true");
    // the callback is where authenticate sends the browser back
    requestTokens.put(token + ".callback", callback);
  }

  private synchronized void authenticate(StandInServer.Exchange exchange) throws IOException
  {
    String token = exchange.param("oauth_token");
    if (token == null || !requestTokens.containsKey(token)) {
      exchange.send(403, "text/plain", "Invalid request token");
      return;
    }
    // The browser is sent straight back with a verifier, where Twitter first shows its sign-in
    // page to the user.
    String verifier = "verifier-" + ids.incrementAndGet();
    requestTokens.put(token, verifier);
    exchange.http.getResponseHeaders().set("Location", requestTokens.get(token + ".callback") + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
    exchange.send(302, null, new byte[0]);
  }

  private synchronized void accessToken(StandInServer.Exchange exchange) throws IOException
  {
    Map<String, String> oauth = oauth(exchange);
    String token = oauth.get("oauth_token");
    String verifier = oauth.get("oauth_verifier") != null ? oauth.get("oauth_verifier") : exchange.param("oauth_verifier");
    if (token == null || verifier == null || !verifier.equals(requestTokens.get(token))) {
      exchange.send(401, "text/plain", "Invalid request token or verifier");
      return;
    }
    requestTokens.remove(token);
    String access = login + "-access" + ids.incrementAndGet();
    accessTokens.put(access, login);
    exchange.send(200, "application/x-www-form-urlencoded", "oauth_token=" + access + "&oauth_token_secret=secret-" + access
        + "&user_id=" + login + "&screen_name=" + users.get(login).optString("screen_name"));
  }

  private synchronized void bearerToken(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    String auth = exchange.header("Authorization");
    // Any Basic header passes, because the key and secret in it are not checked, unlike Twitter,
    // which refuses wrong credentials.
    if (auth == null || !auth.startsWith("Basic ") || !"client_credentials".equals(exchange.param("grant_type"))) {
      exchange.json(403, errors(99, "Unable to verify your credentials"));
      return;
    }
    String token = "bearer-" + ids.incrementAndGet();
    bearerTokens.add(token);
    exchange.json(200, new JSONObject().put("token_type", "bearer").put("access_token", token).toString());
  }

  private synchronized void api(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    String auth = exchange.header("Authorization");
    Long user = accessTokens.get(oauth(exchange).get("oauth_token"));
    boolean app = auth != null && auth.startsWith("Bearer ") && bearerTokens.contains(auth.substring(7));
    if (user == null && !app) {
      exchange.json(401, errors(89, "Invalid or expired token."));
      return;
    }
    String path = exchange.path.substring("/1.1/".length());
    Matcher id = Pattern.compile("statuses/(show|retweet)/(\\d+)\\.json").matcher(path);
    if (path.equals("search/tweets.json")) {
      search(exchange);
    } else if (path.equals("users/show.json")) {
      // Only user_id is read, though Twitter also accepts screen_name; without user_id,
      // Long.valueOf("null") throws and the server answers 500.
      JSONObject shown = users.get(Long.valueOf(String.valueOf(exchange.param("user_id"))));
      if (shown == null) exchange.json(404, errors(50, "User not found."));
      else exchange.json(200, shown.toString());
    } else if (id.matches() && id.group(1).equals("show")) {
      JSONObject tweet = find(Long.parseLong(id.group(2)));
      if (tweet == null) exchange.json(404, errors(144, "No status found with that ID."));
      else exchange.json(200, tweet.toString());
    } else if (user == null) {
      exchange.json(403, errors(220, "Your credentials do not allow access to this resource."));
    } else if (id.matches() && exchange.method.equals("POST")) {
      // The same user may retweet a tweet again here, where Twitter refuses a second retweet of
      // the same tweet.
      JSONObject original = find(Long.parseLong(id.group(2)));
      if (original == null) {
        exchange.json(404, errors(144, "No status found with that ID."));
        return;
      }
      JSONObject retweet = status(ids.incrementAndGet(), user, now(),
          "RT @" + original.getJSONObject("user").getString("screen_name") + ": " + original.getString("text")).put("retweeted_status", original);
      original.put("retweet_count", original.optInt("retweet_count") + 1);
      tweets.add(retweet);
      exchange.json(200, retweet.toString());
    } else if (path.equals("statuses/update.json") && exchange.method.equals("POST")) {
      String text = exchange.param("status");
      if (text == null || text.isEmpty()) {
        exchange.json(403, errors(170, "Missing required parameter: status."));
        return;
      }
      // A text equal to an earlier tweet is posted again, where Twitter refuses a duplicate
      // status.
      JSONObject tweet = status(ids.incrementAndGet(), user, now(), text);
      String reply = exchange.param("in_reply_to_status_id");
      if (reply != null) {
        JSONObject original = find(Long.parseLong(reply));
        if (original == null) {
          exchange.json(403, errors(385, "You attempted to reply to a Tweet that is deleted or not visible to you."));
          return;
        }
        tweet.put("in_reply_to_status_id", original.getLong("id")).put("in_reply_to_status_id_str", original.getString("id_str"))
            .put("in_reply_to_user_id", original.getJSONObject("user").getLong("id"))
            .put("in_reply_to_screen_name", original.getJSONObject("user").getString("screen_name"));
      }
      tweets.add(tweet);
      exchange.json(200, tweet.toString());
    } else if (path.equals("statuses/home_timeline.json")) {
      int count = exchange.param("count") == null ? 20 : Integer.parseInt(exchange.param("count"));
      int page = exchange.param("page") == null ? 1 : Integer.parseInt(exchange.param("page"));
      JSONArray timeline = new JSONArray();
      // Every kept tweet is listed, newest first, not only those of the accounts that the user
      // follows as on Twitter.
      for (int i = tweets.size() - 1 - (page - 1) * count; i >= 0 && timeline.length() < count; i--) {
        timeline.put(tweets.get(i));
      }
      exchange.json(200, timeline.toString());
    } else {
      exchange.json(404, errors(34, "Sorry, that page does not exist."));
    }
  }

  /** Answers a query of #hashtag, from:account or word terms (OR within a group, groups all met), newest first. */
  private void search(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    String query = exchange.param("q");
    if (query == null || query.trim().isEmpty()) {
      exchange.json(400, errors(25, "Query parameters are missing."));
      return;
    }
    // terms joined by OR make a group; a tweet must match a term of every group
    List<List<String>> groups = new ArrayList<>();
    boolean or = false;
    for (String token : query.trim().split("\\s+")) {
      if (token.equals("OR")) {
        or = true;
      } else {
        if (!or || groups.isEmpty()) groups.add(new ArrayList<>());
        groups.get(groups.size() - 1).add(token);
        or = false;
      }
    }
    int count = exchange.param("count") == null ? 15 : Integer.parseInt(exchange.param("count"));
    JSONArray found = new JSONArray();
    for (int i = tweets.size() - 1; i >= 0 && found.length() < count; i--) {
      boolean all = true;
      for (List<String> group : groups) {
        boolean any = false;
        for (String term : group) any |= matches(tweets.get(i), term);
        all &= any;
      }
      if (all) found.put(tweets.get(i));
    }
    JSONObject metadata = new JSONObject().put("max_id", found.length() > 0 ? found.getJSONObject(0).getLong("id") : 0).put("since_id", 0)
        .put("refresh_url", "?q=" + exchange.param("q")).put("count", count).put("completed_in", 0.01).put("query", query);
    exchange.json(200, new JSONObject().put("statuses", found).put("search_metadata", metadata).toString());
  }

  private static boolean matches(JSONObject tweet, String term) throws JSONException
  {
    String lower = term.toLowerCase(Locale.ROOT);
    if (lower.startsWith("from:")) {
      return tweet.getJSONObject("user").getString("screen_name").equalsIgnoreCase(term.substring(5));
    }
    String text = tweet.getString("text").toLowerCase(Locale.ROOT);
    if (lower.startsWith("#")) {
      return Pattern.compile(Pattern.quote(lower) + "(?![\\p{L}\\p{N}_])").matcher(text).find();
    }
    // A word term matches any substring of the text, so "art" matches "start", where Twitter's
    // search matches whole words.
    return text.contains(lower);
  }

  private JSONObject find(long id) throws JSONException
  {
    for (JSONObject tweet : tweets) {
      if (tweet.getLong("id") == id) return tweet;
    }
    return null;
  }

  private JSONObject status(long id, long user, String createdAt, String text) throws JSONException
  {
    return new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("created_at", createdAt).put("text", text)
        .put("source", "web").put("truncated", false).put("retweet_count", 0).put("favorite_count", 0)
        .put("user", users.get(user));
  }

  private static String now()
  {
    SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date());
  }

  private static String errors(int code, String message) throws JSONException
  {
    return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message))).toString();
  }

  /** The parameters of an OAuth 1 Authorization header, decoded. */
  private static Map<String, String> oauth(StandInServer.Exchange exchange)
  {
    Map<String, String> params = new HashMap<>();
    String auth = exchange.header("Authorization");
    if (auth != null && auth.startsWith("OAuth ")) {
      Matcher m = OAUTH_PARAM.matcher(auth);
      while (m.find()) {
        params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
      }
    }
    return params;
  }
}
