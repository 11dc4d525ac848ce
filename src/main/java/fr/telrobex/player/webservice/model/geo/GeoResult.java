/*
 * Gson model of the geo answer, with one class per level of the JSON nesting, down to the country
 * code.
 */
package fr.telrobex.player.webservice.model.geo;

import com.google.gson.annotations.SerializedName;

/**
 * The geo service's answer: {"reponse": {"geo_info": {"country_code": "FR"}}}.
 */
public class GeoResult {

    /**
     * The name must match the JSON key exactly as spelled there, or Gson leaves the field null.
     */
    @SerializedName("reponse")
    private Reponse reponse;

    public Reponse getReponse() {
        return reponse;
    }

    /**
     * Static so Gson can create it without an outer instance; any level is null when its key is
     * missing.
     */
    public static class Reponse {
        @SerializedName("geo_info")
        private GeoInfo geoInfo;

        public GeoInfo getGeoInfo() {
            return geoInfo;
        }
    }

    public static class GeoInfo {
        @SerializedName("country_code")
        private String countryCode;

        public String getCountryCode() {
            return countryCode;
        }
    }
}
