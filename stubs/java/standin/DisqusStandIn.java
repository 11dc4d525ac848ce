/*
 * Stand-in for Disqus (disqus.com): the OAuth 2 authorize and access-token endpoints that
 * com.sollavio's DisqusApi names, and the API 3.0 thread details, thread posts and post creation
 * that the disqus_* settings name. Sign-in is plain: the authorize page sends the browser straight
 * back to the callback with a new code, and the token endpoint answers a token for that code.
 * Threads and their posts come from stubs/data/disqus.json; a created post is kept on its thread.
 * Errors are answered as Disqus documents them: an HTTP error status with a JSON code and message.
 */
package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DisqusStandIn
{
  private static final String HOST = "disqus.com";

  private final JSONObject data;
  private final JSONObject user;
  private final Map<String, JSONObject> threads = new HashMap<>();
  private final Map<String, String> codes = new HashMap<>();
  private final Map<String, String> tokens = new HashMap<>();
  private final AtomicInteger ids = new AtomicInteger(1);

  private DisqusStandIn() throws IOException, JSONException
  {
    data = StandInServer.data("disqus.json");
    user = data.getJSONObject("user");
    JSONArray list = data.getJSONArray("threads");
    for (int i = 0; i < list.length(); i++) {
      threads.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
    }
  }

  static void register(StandInServer server) throws IOException, JSONException
  {
    DisqusStandIn disqus = new DisqusStandIn();
    server.route(HOST, "/api/oauth/2.0/authorize", disqus::authorize);
    server.route(HOST, "/api/oauth/2.0/access_token", disqus::accessToken);
    server.route(HOST, "/api/3.0/threads/details.json", disqus::threadDetails);
    server.route(HOST, "/api/3.0/threads/listPosts.json", disqus::listPosts);
    server.route(HOST, "/api/3.0/posts/create.json", disqus::createPost);
  }

  private synchronized void authorize(StandInServer.Exchange exchange) throws IOException
  {
    String redirect = exchange.param("redirect_uri");
    if (exchange.param("client_id") == null || redirect == null || !"code".equals(exchange.param("response_type"))) {
      exchange.send(400, "text/plain", "invalid authorization request");
      return;
    }
    String code = "code-" + ids.getAndIncrement();
    codes.put(code, exchange.param("client_id"));
    exchange.http.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
    exchange.send(302, null, new byte[0]);
  }

  private synchronized void accessToken(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    String code = exchange.param("code");
    String client = code == null ? null : codes.remove(code);
    // Only the presence of client_secret is checked here, not its value, unlike Disqus, which
    // rejects a secret that does not belong to the application.
    if (!"POST".equals(exchange.method) || !"authorization_code".equals(exchange.param("grant_type"))
        || client == null || !client.equals(exchange.param("client_id")) || exchange.param("client_secret") == null) {
      exchange.json(400, new JSONObject().put("error", "invalid_grant").put("error_description", "Invalid parameter: code").toString());
      return;
    }
    String token = "token-" + ids.getAndIncrement();
    tokens.put(token, user.getString("id"));
    exchange.json(200, new JSONObject().put("access_token", token).put("refresh_token", "refresh-" + token)
        .put("expires_in", 2592000).put("token_type", "Bearer").put("scope", exchange.param("scope") == null ? "read,write" : exchange.param("scope"))
        .put("username", user.getString("username")).put("user_id", user.getString("id")).toString());
  }

  private synchronized void threadDetails(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    JSONObject thread = thread(exchange);
    if (thread == null) return;
    if (exchange.param("forum") != null && !thread.getString("forum").equals(exchange.param("forum"))) {
      error(exchange, 400, 2, "Invalid argument, 'forum': Unable to find forum");
      return;
    }
    JSONObject details = new JSONObject();
    for (String key : new String[] { "id", "forum", "title", "link", "author", "category", "createdAt", "identifiers" }) {
      details.put(key, thread.get(key));
    }
    // Likes, dislikes, score, subscription and the open, postable state are fixed values in this
    // stub, whereas Disqus reports them for the actual thread and signed-in user.
    details.put("feed", thread.getString("link") + "/latest.rss").put("canModerate", false).put("userScore", 0)
        .put("likes", 0).put("dislikes", 0).put("slug", thread.getString("id")).put("isClosed", false)
        .put("posts", thread.getJSONArray("posts").length()).put("userSubscription", false).put("message", "")
        .put("canPost", true).put("isDeleted", false);
    exchange.json(200, new JSONObject().put("code", 0).put("response", details).toString());
  }

  private synchronized void listPosts(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    JSONObject thread = thread(exchange);
    if (thread == null) return;
    JSONArray posts = thread.getJSONArray("posts");
    int limit = exchange.param("limit") == null ? 25 : Integer.parseInt(exchange.param("limit"));
    JSONArray page = new JSONArray();
    // newest first, as Disqus lists them by default
    for (int i = posts.length() - 1; i >= 0 && page.length() < limit; i--) {
      JSONObject post = new JSONObject(posts.getJSONObject(i).toString()).put("thread", thread.getString("id"));
      post.getJSONObject("author").put("avatar", avatar(post.getJSONObject("author")));
      page.put(post);
    }
    // The cursor is fixed and no cursor parameter is read, so asking for the next page returns the
    // same newest posts again; Disqus pages through the thread with the cursor it returns.
    JSONObject cursor = new JSONObject().put("hasNext", posts.length() > limit).put("hasPrev", false).put("id", "1:0:0")
        .put("more", posts.length() > limit).put("next", "1:0:0").put("prev", JSONObject.NULL);
    exchange.json(200, new JSONObject().put("code", 0).put("cursor", cursor).put("response", page).toString());
  }

  private synchronized void createPost(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    if (!"POST".equals(exchange.method)) {
      error(exchange, 400, 7, "This resource requires POST");
      return;
    }
    // Either key being present is enough here and neither value is checked, unlike Disqus, which
    // rejects an unknown API key.
    if (exchange.param("api_key") == null && exchange.param("api_secret") == null) {
      error(exchange, 400, 5, "Invalid API key");
      return;
    }
    if (!tokens.containsKey(String.valueOf(exchange.param("access_token")))) {
      error(exchange, 400, 4, "You must be authenticated to perform this action");
      return;
    }
    JSONObject thread = thread(exchange);
    if (thread == null) return;
    String message = exchange.param("message");
    if (message == null || message.trim().isEmpty()) {
      error(exchange, 400, 2, "Invalid argument, 'message': This field is required");
      return;
    }
    // createdAt comes from the server's local clock here, whereas Disqus gives creation times in
    // UTC.
    JSONObject post = new JSONObject().put("id", String.valueOf(900100 + ids.getAndIncrement())).put("author", new JSONObject(user.toString()))
        .put("message", "<p>" + message + "</p>").put("raw_message", message).put("createdAt", java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
    thread.getJSONArray("posts").put(post);
    JSONObject answer = new JSONObject(post.toString()).put("thread", thread.getString("id"));
    answer.getJSONObject("author").put("avatar", avatar(user));
    exchange.json(200, new JSONObject().put("code", 0).put("response", answer).toString());
  }

  /** The thread named by the request, or null after answering Disqus's error for an unknown one. */
  private JSONObject thread(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    String key = String.valueOf(exchange.param("thread"));
    JSONObject thread = threads.get(key);
    // "ident:<identifier>" names a thread by the identifier its page gave, within the forum
    for (JSONObject candidate : threads.values()) {
      if (key.startsWith("ident:") && candidate.getString("forum").equals(exchange.param("forum"))
          && candidate.getJSONArray("identifiers").toString().contains(JSONObject.quote(key.substring(6)))) {
        thread = candidate;
      }
    }
    if (thread == null) {
      error(exchange, 400, 2, "Invalid argument, 'thread': Unable to find thread '" + exchange.param("thread") + "'");
    }
    return thread;
  }

  private static JSONObject avatar(JSONObject author) throws JSONException
  {
    String url = "https://disqus.com/api/users/avatars/" + author.getString("username") + ".jpg";
    JSONObject size = new JSONObject().put("cache", url).put("permalink", url);
    return new JSONObject().put("cache", url).put("permalink", url).put("isCustom", false).put("small", size).put("large", size);
  }

  private static void error(StandInServer.Exchange exchange, int status, int code, String message) throws IOException, JSONException
  {
    exchange.json(status, new JSONObject().put("code", code).put("response", message).toString());
  }
}
