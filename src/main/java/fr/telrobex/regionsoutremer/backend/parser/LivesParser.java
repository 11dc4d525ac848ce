/*
 * Builds a Live entry for each key of a JSON object, reading a required video URL and id and an
 * optional radio URL, and keeps them in a reusable list that getLives returns.
 */
package fr.telrobex.regionsoutremer.backend.parser;

import fr.telrobex.regionsoutremer.backend.model.Live;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LivesParser {
    private static String URL_VIDEO = "url_video";
    private static String URL_RADIO = "url_radio";
    private static String ID_SI_VIDEO = "id_sivideo";

    private ArrayList<Live> lives = new ArrayList<>();


    public LivesParser() {
    }

    /**
     * Returns this so a call can be chained into getLives, or null when the input is null, leaving
     * the previous list untouched.
     */
    public LivesParser parseJSON(String ile, String string) throws JSONException {
        if (string==null){
            return null;
        }
        JSONObject res = new JSONObject(string);
        lives.clear();
        Iterator<?> keys = res.keys();
        while (keys.hasNext()) {
            String iterKey = (String) keys.next();
            JSONObject currentObject = res.getJSONObject(iterKey);
            String urlVideo = currentObject.getString(URL_VIDEO);
            String siTVideo = currentObject.getString(ID_SI_VIDEO);
            String urlRadio = null;
            if (currentObject.has(URL_RADIO)) {
                urlRadio = currentObject.getString(URL_RADIO);
            }
            // Argument order differs from read order: the radio URL goes before the id.
            Live live = new Live(iterKey, urlVideo, urlRadio, siTVideo);
            lives.add(live);
        }
        return this;
    }

    public ArrayList<Live> getLives() {
        return lives;
    }
}
