/*
 * Turns a single-post JSON reply into a PostDetail with a nested Author and Avatar, or into an
 * ErrorMessage when the top-level "code" is not 0. Callers run parseJSON once and then read the
 * getter that matches the outcome; on a fresh instance the other getter stays null. Every key is
 * read with a throwing getter, so any missing key or wrong type makes parseJSON raise
 * JSONException.
 */
package fr.telrobex.regionsoutremer.backend.parser.disqus;

import fr.telrobex.regionsoutremer.backend.model.disqus.Author;
import fr.telrobex.regionsoutremer.backend.model.disqus.Avatar;
import fr.telrobex.regionsoutremer.backend.model.disqus.ErrorMessage;
import fr.telrobex.regionsoutremer.backend.model.disqus.PostDetail;
import fr.telrobex.regionsoutremer.backend.parser.FranceBaseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class PostCommentParser implements FranceBaseParser {

    private static final String CODE = "code";
    private static final String RESPONSE = "response";
    private static final String ID = "id";
    private static final String MESSAGE = "message";
    private static final String THREAD = "thread";
    private static final String AUTHOR = "author";
    private static final String ABOUT = "about";
    private static final String NAME = "name";
    private static final String USERNAME = "username";
    private static final String PROFILE_URL = "profileUrl";
    private static final String AVATAR = "avatar";
    private static final String PERMALINK = "permalink";
    private static final String CACHE = "cache";

    private ErrorMessage errorMessage = null;
    private PostDetail postDetail = null;

    @Override
    public void parseJSON(String tag, String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        // getInt throws JSONException when "code" is absent or not numeric; comparing the Integer
        // with the literal 0 unboxes it, so this is a value test, not a reference test.
        Integer failure_code = jsonObject.getInt(CODE);
        if (failure_code == 0) {
            JSONObject jsonObjectResponse = jsonObject.getJSONObject(RESPONSE);
            // postDetail is assigned before its fields are read, so if a later key is missing the
            // exception leaves a partly filled object behind getPostDetail.
            postDetail = new PostDetail();
            postDetail.id = jsonObjectResponse.getString(ID);
            postDetail.message = jsonObjectResponse.getString(MESSAGE);
            postDetail.thread = jsonObjectResponse.getString(THREAD);

            JSONObject jsonObjectAuthor = jsonObjectResponse.getJSONObject(AUTHOR);
            Author author = new Author();
            author.about = jsonObjectAuthor.getString(ABOUT);
            author.id = jsonObjectAuthor.getString(ID);
            author.name = jsonObjectAuthor.getString(NAME);
            author.username = jsonObjectAuthor.getString(USERNAME);
            author.profileUrl = jsonObjectAuthor.getString(PROFILE_URL);

            JSONObject jsonObjectAvatar = jsonObjectAuthor.getJSONObject(AVATAR);
            Avatar avatar = new Avatar();
            avatar.cache = jsonObjectAvatar.getString(CACHE);
            avatar.permalink = jsonObjectAvatar.getString(PERMALINK);
            author.avatar = avatar;
            postDetail.author = author;
        } else {
            // On failure "response" holds a message text instead of an object, and it is paired
            // with the non-zero code: code 2 with text T gives ErrorMessage(2, T).
            String message = jsonObject.getString("response");
            errorMessage = new ErrorMessage(failure_code, message);
        }
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public PostDetail getPostDetail() {
        return postDetail;
    }
}
