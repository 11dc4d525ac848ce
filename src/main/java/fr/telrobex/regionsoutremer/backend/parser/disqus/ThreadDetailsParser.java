/*
 * Maps a thread-details JSON reply onto a flat Details object: when "code" is 0 every listed field
 * of the "response" object is copied, including each entry of the "identifiers" array, and
 * otherwise the code and the "response" text become an ErrorMessage. parseJSON must run before
 * getDetails or getErrorMessage, which only return what it stored; both stay null if it has not
 * run or threw before assigning. Every key is mandatory, as each read uses a throwing getter.
 */
package fr.telrobex.regionsoutremer.backend.parser.disqus;

import fr.telrobex.regionsoutremer.backend.model.disqus.Details;
import fr.telrobex.regionsoutremer.backend.model.disqus.ErrorMessage;
import fr.telrobex.regionsoutremer.backend.parser.FranceBaseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadDetailsParser implements FranceBaseParser {

    private static final String RESPONSE = "response";
    private static final String CODE = "code";
    private static final String FEED = "feed";
    private static final String CATEGORY = "category";
    private static final String CAN_MODERATE = "canModerate";
    private static final String AUTHOR = "author";
    private static final String FORUM = "forum";
    private static final String TITLE = "title";
    private static final String USER_SCORE = "userScore";
    private static final String IDENTIFIERS = "identifiers";
    private static final String DISLIKES = "dislikes";
    private static final String CREATED_AT = "createdAt";
    private static final String SLUG = "slug";
    private static final String IS_CLOSED = "isClosed";
    private static final String POSTS = "posts";
    private static final String CAN_POST = "canPost";
    private static final String ID = "id";
    private static final String LINK = "link";
    private static final String USER_SUBSCRIPTION = "userSubscription";
    private static final String LIKES = "likes";
    private static final String MESSAGE = "message";
    private static final String IS_DELETED = "isDeleted";

    private Details details = null;
    private ErrorMessage errorMessage = null;

    @Override
    public void parseJSON(String tag, String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        // A missing or non-numeric "code" throws JSONException before anything is stored.
        Integer failure_code = jsonObject.getInt(CODE);
        if (failure_code == 0) {
            JSONObject jsonObjectItemDetails = jsonObject.getJSONObject(RESPONSE);
            // details is set here, before the reads below, so an exception on a later key leaves
            // getDetails returning a partly filled object.
            details = new Details();

            details.feed = jsonObjectItemDetails.getString(FEED);
            details.category = jsonObjectItemDetails.getString(CATEGORY);
            // getBoolean accepts true/false or the strings "true"/"false" in any case and throws
            // JSONException for anything else; getInt likewise throws on a non-numeric value.
            details.canModerate = jsonObjectItemDetails.getBoolean(CAN_MODERATE);
            details.author = jsonObjectItemDetails.getString(AUTHOR);
            details.forum = jsonObjectItemDetails.getString(FORUM);
            details.title = jsonObjectItemDetails.getString(TITLE);
            details.userScore = jsonObjectItemDetails.getInt(USER_SCORE);

            JSONArray jsonArrayUrlImages = jsonObjectItemDetails.getJSONArray(IDENTIFIERS);
            // Each element is read with getString and appended in array order; an empty array adds
            // nothing and is not an error.
            for (int i = 0; i < jsonArrayUrlImages.length(); i++) {
                String jsonObjectImage = jsonArrayUrlImages.getString(i);
                details.identifiers.add(jsonObjectImage);
            }

            // The remaining reads have no dependency on each other; their order only decides which
            // missing key is the one that throws.
            details.dislikes = jsonObjectItemDetails.getInt(DISLIKES);
            details.createdAt = jsonObjectItemDetails.getString(CREATED_AT);
            details.slug = jsonObjectItemDetails.getString(SLUG);
            details.isClosed = jsonObjectItemDetails.getBoolean(IS_CLOSED);
            details.posts = jsonObjectItemDetails.getInt(POSTS);
            details.userSubscription = jsonObjectItemDetails.getBoolean(USER_SUBSCRIPTION);
            details.link = jsonObjectItemDetails.getString(LINK);
            details.likes = jsonObjectItemDetails.getInt(LIKES);
            details.message = jsonObjectItemDetails.getString(MESSAGE);
            details.canPost = jsonObjectItemDetails.getBoolean(CAN_POST);
            details.id = jsonObjectItemDetails.getString(ID);
            details.isDeleted = jsonObjectItemDetails.getBoolean(IS_DELETED);

        } else {
            // In the failure case "response" is the text stored alongside the non-zero code.
            String message = jsonObject.getString(RESPONSE);
            errorMessage = new ErrorMessage(failure_code, message);
        }
    }

    public Details getDetails() {
        return details;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }
}
