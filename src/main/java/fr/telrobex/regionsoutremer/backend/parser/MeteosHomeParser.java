/*
 * Reads a flat JSON object mapping each key to one city's current-day summary (city name, integer
 * temperature, picto) and stores one MeteoHome per key in a list that is rebuilt on each parseJSON
 * call and exposed by getMeteos.
 */
package fr.telrobex.regionsoutremer.backend.parser;

import fr.telrobex.regionsoutremer.backend.model.MeteoHome;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MeteosHomeParser implements FranceBaseParser {
    private static String VILLE = "ville";
    private static String TEMPERATURE_DAY = "temperature_day";
    private static String PICTO_DAY = "picto_day";
    


    private ArrayList<MeteoHome> meteos = new ArrayList<>();


    @Override
    public void parseJSON(String ile, String string) throws JSONException {
        JSONObject res = new JSONObject(string);
        meteos.clear();
        Iterator<?> keys = res.keys();
        while (keys.hasNext()) {
            String iterKey = (String) keys.next();
            JSONObject currentObject = res.getJSONObject(iterKey);
            // All three fields are required; a missing one throws JSONException and leaves meteos
            // holding only the cities read so far.
            String ville = currentObject.getString(VILLE);
            int tempDay = currentObject.getInt(TEMPERATURE_DAY);
            String pictoDay = currentObject.getString(PICTO_DAY);
            MeteoHome meteo = new MeteoHome(iterKey, ville, tempDay, pictoDay);
            meteos.add(meteo);
        }
    }

    public ArrayList<MeteoHome> getMeteos() {
        return meteos;
    }
}
