package fr.telrobex.player.webservice.service.geo;

import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.geo.GeoResult;

import retrofit2.Call;

/**
 * Static helper only; the private constructor blocks instantiation.
 */
public class GeoWebServiceHelper {

    private static final String LOG_TAG = GeoWebServiceHelper.class.getSimpleName();
    private static final String DEFAULT_COUNTRY_CODE = "FR";

    private GeoWebServiceHelper() {
    }

    /**
     * Retourne le pays nécessaire à la construction des endpoints de la WebTv.
     * Par défaut renvoie la FR si impossible d'accéder à la géolocalisation de l'utilisateur.
     * @return the country code or FR as default value
     */
    public static String getUserCountryCode(GeoWebService webService) {
        String countryCode;

        // execute() is synchronous and blocks the calling thread, so it must not run on the
        // Android main thread. Any failure falls back to "FR": an I/O error, a non-2xx response
        // with a null body, or a missing nested object. A null country code inside a valid
        // response is returned as null.
        try {
            Call<GeoResult> call = webService.getEdgeScape();
            countryCode = call.execute()
                    .body()
                    .getReponse()
                    .getGeoInfo()
                    .getCountryCode();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when getting geocode from service, use default code instead: " + DEFAULT_COUNTRY_CODE, e);
            countryCode = DEFAULT_COUNTRY_CODE;
        }

        Log.v(LOG_TAG, "Country code use is: " + countryCode);
        return countryCode;
    }
}
