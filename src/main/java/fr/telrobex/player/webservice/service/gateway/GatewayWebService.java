/*
 * Declares the Retrofit calls that fetch a video's information, returned as a raw ResponseBody for
 * the caller to parse. Both calls send the same client and device query parameters and differ only
 * in how the address is formed: a fixed path under the base URL, or a whole URL given by the
 * caller. The nested Builder turns the interface into a working client bound either to an
 * environment's base URL or to an explicit one.
 */
package fr.telrobex.player.webservice.service.gateway;

import android.content.Context;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.util.RetrofitUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit Webservice Gateway
 */
public interface GatewayWebService {

    /**
     * Because of encoded = true the id goes into the path unescaped, so callers must pass it
     * already URL-encoded. The leading slash makes the path resolve from the host root, ignoring
     * any path in the base URL.
     */
    @GET("/v1/videos/{video_id}")
    Call<ResponseBody> getInfosOeuvre(@Path(value = "video_id", encoded = true) String id,
                                      @Query("connection_type") String connection,
                                      @Query("player_version") String playerVersion,
                                      @Query("app_version") String appVersion,
                                      @Query("country_code") String codePays,
                                      @Query("os") String operatingSystem,
                                      @Query("os_version") String operatingSystemVersion,
                                      @Query("device") String device,
                                      @Query("device_type") String deviceType,
                                      @Query("package_name") String packageName);

    @GET
    Call<ResponseBody> getCustomInfosOeuvre(@Url String url,
                                      @Query("connection_type") String connection,
                                      @Query("player_version") String playerVersion,
                                      @Query("app_version") String appVersion,
                                      @Query("country_code") String codePays,
                                      @Query("os") String operatingSystem,
                                      @Query("os_version") String operatingSystemVersion,
                                      @Query("device") String device,
                                      @Query("device_type") String deviceType,
                                      @Query("package_name") String packageName);

    /**
     * GatewayWebService Builder, used to build the GatewayWebService
     */
    class Builder {

        private static final String PROD_SERVICE_URL = "https://player.webservices.broadcaster.example";
        private static final String PREPROD_SERVICE_URL = "https://player.webservices.preprod.broadcaster.example";

        /**
         * Passed to RetrofitUtil as the connection and socket timeouts.
         */
        private static final int CONNECTION_TIMEOUT = 30000;
        private static final int SO_TIMEOUT = 20000;

        public GatewayWebService getService(Context context, FtvPlayerConfiguration.Environment env) {
            return getService(context, getServiceUrl(env));
        }

        /**
         * Builds a new Retrofit adapter on every call; nothing is cached between calls.
         */
        public GatewayWebService getService(Context context, String url) {
            Retrofit restAdapter = RetrofitUtil.buildRestAdapter(context,
                    url,
                    CONNECTION_TIMEOUT,
                    SO_TIMEOUT,
                    false,
                    false,
                    null);

            return restAdapter.create(GatewayWebService.class);
        }

        /**
         * Only PROD and PREPROD are mapped. Any other Environment value leaves serviceUrl null,
         * and getService passes that null on as the base URL.
         */
        private String getServiceUrl(FtvPlayerConfiguration.Environment env) {
            String serviceUrl = null;
            switch (env) {
                case PROD:
                    serviceUrl = PROD_SERVICE_URL;
                    break;
                case PREPROD:
                    serviceUrl = PREPROD_SERVICE_URL;
                    break;
            }
            return serviceUrl;
        }

    }
}
