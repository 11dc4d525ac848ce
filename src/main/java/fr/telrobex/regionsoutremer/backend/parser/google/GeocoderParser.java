/*
 * Reads a geocoding JSON reply and, when "status" is exactly "OK", hands the first element of
 * "results" to GeocodingResult.parseJSON; with any other status both getters keep returning null,
 * as errorMessage is never assigned here.
 */
package fr.telrobex.regionsoutremer.backend.parser.google;

import fr.telrobex.regionsoutremer.backend.model.disqus.ErrorMessage;
import fr.telrobex.regionsoutremer.backend.model.google.maps.GeocodingResult;
import fr.telrobex.regionsoutremer.backend.parser.FranceBaseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocoderParser implements FranceBaseParser {

    private static final String STATUS = "status";
    private static final String RESULTS = "results";

    private ErrorMessage errorMessage = null;
    private GeocodingResult geocodingResult = null;

    @Override
    public void parseJSON(String tag, String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        // get throws JSONException if "status" is missing, and the cast throws ClassCastException
        // if it is not a string.
        String status = (String) jsonObject.get(STATUS);
        if (status.equals("OK")) {
            JSONArray array = jsonObject.getJSONArray(RESULTS);
            geocodingResult = new GeocodingResult();
            // Later results are ignored; an "OK" reply with an empty array throws JSONException
            // here.
            geocodingResult.parseJSON(array.getJSONObject(0));
        }
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public GeocodingResult getGeocodingResult() {
        return geocodingResult;
    }
}
