/*
 * Parses a paged list of thread posts into a ListPosts holding one Cursor and one Post per element
 * of the "response" array, or into an ErrorMessage when "code" is not 0. For every element it
 * builds an Author whose Avatar carries small and large Avatar variants, then fills the post's own
 * fields and appends it, so posts keep the server's order. parseJSON stores the outcome in
 * instance fields that the two getters return afterwards.
 */
package fr.telrobex.regionsoutremer.backend.parser.disqus;

import fr.telrobex.regionsoutremer.backend.model.disqus.Author;
import fr.telrobex.regionsoutremer.backend.model.disqus.Avatar;
import fr.telrobex.regionsoutremer.backend.model.disqus.Cursor;
import fr.telrobex.regionsoutremer.backend.model.disqus.ErrorMessage;
import fr.telrobex.regionsoutremer.backend.model.disqus.ListPosts;
import fr.telrobex.regionsoutremer.backend.model.disqus.Post;
import fr.telrobex.regionsoutremer.backend.parser.FranceBaseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadListPostsParser implements FranceBaseParser {


    private static final String CODE = "code";
    private static final String RESPONSE = "response";
    private static final String CURSOR = "cursor";
    private static final String NEXT = "next";
    private static final String HAS_NEXT = "hasNext";
    private static final String ID = "id";
    private static final String HAS_PREV = "hasPrev";
    private static final String PREV = "prev";
    private static final String MORE = "more";
    private static final String AUTHOR = "author";
    private static final String ABOUT = "about";
    private static final String USERNAME = "username";
    private static final String NAME = "name";
    private static final String PROFILE_URL = "profileUrl";
    private static final String AVATAR = "avatar";
    private static final String CACHE = "cache";
    private static final String PERMALINK = "permalink";
    private static final String IS_CUSTOM = "isCustom";
    private static final String SMALL = "small";
    private static final String LARGE = "large";
    private static final String MESSAGE = "message";
    private static final String RAW_MESSAGE = "raw_message";
    private static final String THREAD = "thread";
    private static final String CREATED_AT = "createdAt";

    private ErrorMessage errorMessage = null;
    private ListPosts listPosts = null;

    @Override
    public void parseJSON(String tag, String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);

        //Verif code d'erreur
        Integer failure_code = jsonObject.getInt(CODE);
        // Any non-zero code skips this branch entirely; only 0 yields a ListPosts.
        if (failure_code == 0) {
            // Created before the cursor is read, so a missing cursor key still leaves a ListPosts
            // without a cursor behind getListPosts when JSONException propagates.
            listPosts = new ListPosts();

            // The cursor sits at the top level beside "response", not inside it, and all six of
            // its keys are required.
            JSONObject jsonObjectCursor = jsonObject.getJSONObject(CURSOR);
            Cursor cursor = new Cursor();
            cursor.hasNext = jsonObjectCursor.getBoolean(HAS_NEXT);
            cursor.hasPrevious = jsonObjectCursor.getBoolean(HAS_PREV);
            cursor.id = jsonObjectCursor.getString(ID);
            cursor.more = jsonObjectCursor.getBoolean(MORE);
            cursor.next = jsonObjectCursor.getString(NEXT);
            cursor.previous = jsonObjectCursor.getString(PREV);

            listPosts.cursor = cursor;

            JSONArray jsonArrayResponse = jsonObject.getJSONArray(RESPONSE);
            // An empty array gives a ListPosts with its cursor and no posts.
            for (int i = 0; i < jsonArrayResponse.length(); i++) {
                JSONObject jsonObjectPosts = jsonArrayResponse.getJSONObject(i);

                JSONObject jsonObjectAuthor = jsonObjectPosts.getJSONObject(AUTHOR);
                Author author = new Author();

                // Only an author carrying "id" has about and username read; without "id" those
                // stay unset, while name, profileUrl and avatar are still required.
                if (jsonObjectAuthor.has(ID)) {
                    author.id = jsonObjectAuthor.getString(ID);
                    author.about = jsonObjectAuthor.getString(ABOUT);
                    author.username = jsonObjectAuthor.getString(USERNAME);
                }
                author.name = jsonObjectAuthor.getString(NAME);
                author.profileUrl = jsonObjectAuthor.getString(PROFILE_URL);

                JSONObject jsonObjectAvatar = jsonObjectAuthor.getJSONObject(AVATAR);
                Avatar avatar = new Avatar();
                avatar.cache = jsonObjectAvatar.getString(CACHE);
                avatar.permalink = jsonObjectAvatar.getString(PERMALINK);

                // isCustom is optional and keeps Avatar's default when absent, whereas "small" and
                // "large" below must exist or the whole parse fails.
                if (jsonObjectAvatar.has(IS_CUSTOM)) {
                    avatar.isCustom = jsonObjectAvatar.getBoolean(IS_CUSTOM);
                }

                JSONObject jsonObjectAvatarSmall = jsonObjectAvatar.getJSONObject(SMALL);
                Avatar avatarSmall = new Avatar();
                avatarSmall.cache = jsonObjectAvatarSmall.getString(CACHE);
                avatarSmall.permalink = jsonObjectAvatarSmall.getString(PERMALINK);
                // The small and large variants hold only cache and permalink and are attached to
                // the main avatar, not to the author.
                avatar.smallAvatar = avatarSmall;

                JSONObject jsonObjectAvatarLarge = jsonObjectAvatar.getJSONObject(LARGE);
                Avatar avatarLarge = new Avatar();
                avatarLarge.cache = jsonObjectAvatarLarge.getString(CACHE);
                avatarLarge.permalink = jsonObjectAvatarLarge.getString(PERMALINK);
                avatar.largeAvatar = avatarLarge;

                author.avatar = avatar;

                // The post is built only after its author parsed fully, so an element whose author
                // fails adds no post, though posts from earlier elements stay in listPosts.
                Post post = new Post();
                post.author = author;
                post.id = jsonObjectPosts.getString(ID);
                post.message = jsonObjectPosts.getString(MESSAGE);
                post.rawMessage = jsonObjectPosts.getString(RAW_MESSAGE);
                post.thread = jsonObjectPosts.getString(THREAD);
                post.createdAt = jsonObjectPosts.getString(CREATED_AT);

                listPosts.posts.add(post);
            }
        } else {
            // Failure replies carry the message text under "response" instead of the post array.
            String message = jsonObject.getString("response");
            errorMessage = new ErrorMessage(failure_code, message);
        }
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public ListPosts getListPosts() {
        return listPosts;
    }
}
