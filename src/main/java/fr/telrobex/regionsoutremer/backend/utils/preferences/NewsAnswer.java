/*
 * Holds one answer to a question and the time it was given, and converts it to and from a JSON
 * string with the keys id_question, id_answer and date. The date is stored as epoch milliseconds,
 * which lets FTVSharedPreference save the whole record as a single string preference.
 */
package fr.telrobex.regionsoutremer.backend.utils.preferences;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsAnswer {
    private static final String ID_QUESTION = "id_question";
    private static final String ID_ANSWER = "id_answer";
    private static final String DATE = "date";

    protected int idQuestion;
    protected String idAnswer;
    protected Date dateResponse;

    /**
     * Throws JSONException when the text is not JSON or any of the three keys is missing or of the
     * wrong type.
     */
    public static  NewsAnswer fromJson(String jsonObject) throws JSONException {
        NewsAnswer n = new NewsAnswer();
        JSONObject jpath = new JSONObject(jsonObject);
        n.idQuestion = jpath.getInt(ID_QUESTION);
        n.idAnswer = jpath.getString(ID_ANSWER);
        n.dateResponse = new Date(jpath.getLong(DATE));
        return n;
    }

    /**
     * dateResponse must be set before calling, since its time value is written.
     */
    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(ID_QUESTION, idQuestion);
        object.put(ID_ANSWER, idAnswer);
        object.put(DATE, dateResponse.getTime());
        return object.toString();
    }
}
