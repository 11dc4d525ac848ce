/*
 * Declares Retrofit calls that fetch a Token in one of two ways: from the fixed path with a format
 * query and an already-encoded url query, or from a whole endpoint URL supplied by the caller. The
 * Builder binds the interface to one fixed base URL.
 */
package fr.telrobex.player.webservice.service.token;

import android.content.Context;

import fr.telrobex.player.util.RetrofitUtil;
import fr.telrobex.player.webservice.model.token.Token;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface TokenLiveUnifiedWebService {

    String FORMAT_JSON = "json";

    /**
     * Call the token endpoint
     */
    @GET("/esi/TA")
    Call<Token> getToken(@Query("format") String format,
                         @Query(value = "url", encoded = true) String url);

    /**
     * An absolute endPoint replaces the base URL entirely; a relative one resolves against
     * SERVICE_TOKEN_URL.
     */
    @GET
    Call<Token> getToken(@Url String endPoint);

    /**
     * Build the TokenLiveUnifiedWebService
     */
    class Builder {

        private static final String SERVICE_TOKEN_URL = "https://tokenizer.cdn.example/";

        private static final int SO_TIMEOUT = 20000;
        private static final int CONNECTION_TIMEOUT = 30000;

        /**
         * Environment plays no part here, unlike the other builders.
         */
        public TokenLiveUnifiedWebService getService(Context context) {
            Retrofit retrofit = RetrofitUtil.buildRestAdapter(context,
                    getServiceUrl(),
                    CONNECTION_TIMEOUT,
                    SO_TIMEOUT,
                    false,
                    false);

            return retrofit.create(TokenLiveUnifiedWebService.class);
        }

        private String getServiceUrl() {
            return SERVICE_TOKEN_URL;
        }

    }

}
