/*
 * Parses a two-level forecast: each top-level key names a region whose value is an array of city
 * objects, and every city yields a MeteoVille filled from 24 fixed keys. The cities are appended
 * to the MeteoRegion built for that key, and each region is added to meteos only after all its
 * cities have been read. meteos is cleared at the start of every parseJSON call, and getMeteos
 * returns that same list.
 */
package fr.telrobex.regionsoutremer.backend.parser;

import fr.telrobex.regionsoutremer.backend.model.MeteoRegion;
import fr.telrobex.regionsoutremer.backend.model.MeteoVille;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeteosParser implements FranceBaseParser {
    /**
     * Key names come in four periods (day, tomorrow, j2, j3), each with a full-day and an _am
     * variant, and each of those with a temperature, a picto and a weather entry: 4 × 2 × 3 = 24
     * keys per city.
     */
    private static String VILLE = "ville";
    private static String TEMPERATURE_DAY = "temperature_day";
    private static String PICTO_DAY = "picto_day";
    private static String WHEATER_DAY = "weather_day";
    private static String TEMPERATURE_DAY_AM = "temperature_day_am";
    private static String PICTO_DAY_AM = "picto_day_am";
    private static String WHEATER_DAY_AM = "weather_day_am";

    private static String TEMPERATURE_TOMORROW = "temperature_tomorrow";
    private static String PICTO_TOMORROW = "picto_tomorrow";
    private static String WHEATER_TOMORROW = "weather_tomorrow";
    private static String TEMPERATURE_TOMORROW_AM = "temperature_tomorrow_am";
    private static String PICTO_TOMORROW_AM = "picto_tomorrow_am";
    private static String WHEATER_TOMORROW_AM = "weather_tomorrow_am";

    private static String TEMPERATURE_J2 = "temperature_j2";
    private static String PICTO_J2 = "picto_j2";
    private static String WHEATER_J2 = "weather_j2";
    private static String TEMPERATURE_J2_AM = "temperature_j2_am";
    private static String PICTO_J2_AM = "picto_j2_am";
    private static String WHEATER_J2_AM = "weather_j2_am";

    private static String TEMPERATURE_J3 = "temperature_j3";
    private static String PICTO_J3 = "picto_j3";
    private static String WHEATER_J3 = "weather_j3";
    private static String TEMPERATURE_J3_AM = "temperature_j3_am";
    private static String PICTO_J3_AM = "picto_j3_am";
    private static String WHEATER_J3_AM = "weather_j3_am";


    private ArrayList<MeteoRegion> meteos = new ArrayList<>();


    @Override
    public void parseJSON(String ile, String string) throws JSONException {
        JSONObject res = new JSONObject(string);
        // Emptied first, so results from the previous call do not survive; if a later key fails,
        // regions read before it remain in the list.
        meteos.clear();
        Iterator<?> keys = res.keys();
        while (keys.hasNext()) {
            String iterKey = (String) keys.next();
            MeteoRegion meteoRegion = new MeteoRegion();
            meteoRegion.region = iterKey;
            // getJSONArray throws JSONException if a region's value is not an array; an empty
            // array still produces a region with no cities.
            JSONArray arrayMeteo = res.getJSONArray(iterKey);
            for (int i = 0; i < arrayMeteo.length(); i++) {
                JSONObject currentObject = arrayMeteo.getJSONObject(i);
                MeteoVille meteoVille = new MeteoVille();
                meteoVille.nom = currentObject.getString(VILLE);
                // Every key is read with getString or getInt, none guarded by has, so a city
                // lacking any of the 24 keys aborts the whole parse with JSONException.
                meteoVille.temperatureDay = currentObject.getInt(TEMPERATURE_DAY);
                meteoVille.pictoDay = currentObject.getString(PICTO_DAY);
                // The Java fields are spelled wheater while the JSON keys read weather; the
                // constants bridge the two.
                meteoVille.wheaterDay = currentObject.getString(WHEATER_DAY);
                meteoVille.temperatureDayAM = currentObject.getInt(TEMPERATURE_DAY_AM);
                meteoVille.pictoDayAM = currentObject.getString(PICTO_DAY_AM);
                meteoVille.wheaterDayAM = currentObject.getString(WHEATER_DAY_AM);

                meteoVille.temperatureTomorrow = currentObject.getInt(TEMPERATURE_TOMORROW);
                meteoVille.pictoTomorrow = currentObject.getString(PICTO_TOMORROW);
                meteoVille.wheaterTomorrow = currentObject.getString(WHEATER_TOMORROW);
                meteoVille.temperatureTomorrowAM = currentObject.getInt(TEMPERATURE_TOMORROW_AM);
                meteoVille.pictoTomorrowAM = currentObject.getString(PICTO_TOMORROW_AM);
                meteoVille.wheaterTomorrowAM = currentObject.getString(WHEATER_TOMORROW_AM);

                meteoVille.temperatureJ2 = currentObject.getInt(TEMPERATURE_J2);
                meteoVille.pictoJ2 = currentObject.getString(PICTO_J2);
                meteoVille.wheaterJ2 = currentObject.getString(WHEATER_J2);
                meteoVille.temperatureJ2AM = currentObject.getInt(TEMPERATURE_J2_AM);
                meteoVille.pictoJ2AM = currentObject.getString(PICTO_J2_AM);
                meteoVille.wheaterJ2AM = currentObject.getString(WHEATER_J2_AM);

                meteoVille.temperatureJ3 = currentObject.getInt(TEMPERATURE_J3);
                meteoVille.pictoJ3 = currentObject.getString(PICTO_J3);
                meteoVille.wheaterJ3 = currentObject.getString(WHEATER_J3);
                meteoVille.temperatureJ3AM = currentObject.getInt(TEMPERATURE_J3_AM);
                meteoVille.pictoJ3AM = currentObject.getString(PICTO_J3_AM);
                meteoVille.wheaterJ3AM = currentObject.getString(WHEATER_J3_AM);

                meteoRegion.meteosVilles.add(meteoVille);
            }
            // Added after its loop, so a region whose cities fail partway is never stored.
            meteos.add(meteoRegion);
        }
    }

    public ArrayList<MeteoRegion> getMeteos() {
        return meteos;
    }
}
