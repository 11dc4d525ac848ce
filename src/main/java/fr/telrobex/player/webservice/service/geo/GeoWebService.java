/*
 * Declares one Retrofit call that asks a geolocation endpoint for the client's location, parsed
 * into a GeoResult. The nested Builder binds it to a base URL chosen from the Environment.
 */
package fr.telrobex.player.webservice.service.geo;

import android.content.Context;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.util.RetrofitUtil;
import fr.telrobex.player.webservice.model.geo.GeoResult;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;

/**
 * Interface for geo Retrofit service
 */
public interface GeoWebService {

    /**
     * Call the geo endpoint
     */
    @GET("ws/edgescape.json")
    Call<GeoResult> getEdgeScape();

    /**
     * GeoWebService Builder, used to build the GeoWebService
     */
    public static class Builder {

        private static final String SERVICE_URL = "https://geo.cdn.example";
        /**
         * The relative call path has no leading slash, so it is appended after this base path; the
         * trailing slash keeps /geo/origin/ from losing its last segment.
         */
        private static final String MOCK_PROD_SERVICE_URL = "http://mocks.player.build.broadcaster.example/geo/origin/";
        private static final String MOCK_PREPROD_SERVICE_URL = "http://preprod.mocks.player.build.broadcaster.example/geo/origin/";

        private static final int CONNECTION_TIMEOUT = 20000;
        private static final int SO_TIMEOUT = 10000;

        public GeoWebService getService(Context context, FtvPlayerConfiguration.Environment env) {
            // Uses the four-argument buildRestAdapter overload, unlike the other builders.
            Retrofit retrofit = RetrofitUtil.buildRestAdapter(context,
                    getServiceUrl(env),
                    CONNECTION_TIMEOUT,
                    SO_TIMEOUT);

            return retrofit.create(GeoWebService.class);
        }

        /**
         * PROD and PREPROD share one address; an Environment value without a case returns null.
         */
        private String getServiceUrl(FtvPlayerConfiguration.Environment env) {
            String serviceUrl = null;
            switch (env) {
                case PROD:
                case PREPROD:
                    serviceUrl = SERVICE_URL;
                    break;
                case MOCK_PROD:
                    serviceUrl = MOCK_PROD_SERVICE_URL;
                    break;
                case MOCK_PREPROD:
                    serviceUrl = MOCK_PREPROD_SERVICE_URL;
                    break;
            }
            return serviceUrl;
        }


    }
}
