package fr.telrobex.player.webservice.service.token;

import fr.telrobex.player.util.TextUtils;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.token.Token;

import java.io.IOException;

import retrofit2.Call;

public abstract class TokenLiveHelper {

    private static final String LOG_TAG = TokenLiveHelper.class.getSimpleName();

    /**
     * Execute tokenizer for live video path
     *
     * @param tokenizerEndPoint tokenizer endpoint (can be null)
     * @param liveVideoPath live video path
     * @return tokenized path, if error then liveVideoPath is used
     */
    public static String tokenizeVideoPath(TokenLiveUnifiedWebService webService, String tokenizerEndPoint, String liveVideoPath) {
        // Never throws. Any failure returns liveVideoPath unchanged: a network error, a null
        // token, or an empty url.
        String path;
        try {
            Token token = requestGetTokenSync(webService, tokenizerEndPoint, liveVideoPath);
            if (token != null && !TextUtils.isEmpty(token.getUrl())) {
                path = token.getUrl();
            } else {
                // Thrown so an unusable response takes the same log-and-fallback path as a network
                // error.
                throw new Exception("Response from tokenizer doesn't contains valid url value.");
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when tokenizing videoPath => use non tokenized path.", e);
            path = liveVideoPath;
        }
        return path;
    }

    /**
     * Execute tokenizer for live video path synchronously
     *
     * @param tokenizerEndPoint tokenizer endpoint (can be null)
     * @throws IOException
     */
    static Token requestGetTokenSync(TokenLiveUnifiedWebService webService, String tokenizerEndPoint, String liveVideoPath) throws IOException {

        // A null or empty endpoint uses the default tokenizer with format=json and the live path
        // as "url". Otherwise the endpoint is called as given and liveVideoPath is ignored.
        Call<Token> call;
        if (TextUtils.isEmpty(tokenizerEndPoint)) {
            call = webService.getToken(TokenLiveUnifiedWebService.FORMAT_JSON, liveVideoPath);
        } else {
            call = webService.getToken(tokenizerEndPoint);
        }

        // Blocking call. body() is null on non-2xx responses, and the caller turns that into the
        // fallback.
        return call.execute().body();
    }
}
