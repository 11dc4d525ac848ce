package fr.telrobex.player.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.util.logger.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit instances on OkHttp clients with timeouts, an optional disk cache, logging and a
 * User-Agent header.
 */
public abstract class RetrofitUtil {

    private static final String LOG_TAG = RetrofitUtil.class.getSimpleName();

    private static final int CACHE_SIZE_DEFAULT = 5 * 1024 * 1024; // 5 MiB

    private static Cache sSharedCache;

    public static Retrofit buildRestAdapter(final Context context, final String baseUrl, final int connectTimeoutMs, final int readTimeoutMs) {
        // Defaults are cache on, logging flag off and the default Gson converter.
        return buildRestAdapter(context, baseUrl, connectTimeoutMs, readTimeoutMs, true, false, null);
    }

    /**
     * Build a retrofit rest adapter having a specific timeout and a GSON converter factory
     * @param baseUrl The base url for the rest adapter
     * @param connectTimeoutMs Timeout in ms to use for connection
     * @param readTimeoutMs Timeout in ms to use for reading
     * @param useCache If true use cache with 5mB max cache size
     * @return The rest adapter
     */
    public static Retrofit buildRestAdapter(final Context context, final String baseUrl, final int connectTimeoutMs, final int readTimeoutMs, final boolean useCache, final boolean useLogging) {
        return buildRestAdapter(context, baseUrl, connectTimeoutMs, readTimeoutMs, useCache, useLogging, null);
    }

    /**
     * Build a retrofit rest adapter having a specific timeout and a GSON converter factory
     * @param baseUrl The base url for the rest adapter
     * @param connectTimeoutMs Timeout in ms to use for connection
     * @param readTimeoutMs Timeout in ms to use for reading
     * @param useCache If true use cache with 5mB max cache size
     * @param dateFormat Set a special serialization format of all date fields
     * @return The rest adapter
     */
    public static Retrofit buildRestAdapter(final Context context, final String baseUrl, final int connectTimeoutMs,
                                            final int readTimeoutMs, final boolean useCache, final boolean useLogging,
                                            final String dateFormat) {
        // Interceptors run in the order added. Logging sees each request before the User-Agent
        // interceptor sets its header, so logged requests do not show it.
        final OkHttpClient timeoutedClient = getTimeoutedClient(context, connectTimeoutMs, readTimeoutMs, useCache, useLogging, getLoggingInterceptor(), getUserAgentInterceptor(context));

        GsonBuilder gsonBuilder = null;
        Gson gson = null;

        // Serialization custom for data fields
        if (!android.text.TextUtils.isEmpty(dateFormat)) {
            gsonBuilder = new GsonBuilder().setDateFormat(dateFormat);
            gson = gsonBuilder.create();
        }

        // Retrofit's build rejects a baseUrl whose path does not end in "/".
        final Retrofit restAdapter = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(timeoutedClient)
                .addConverterFactory(gson == null ? GsonConverterFactory.create() : GsonConverterFactory.create(gson))
                .build();

        return restAdapter;
    }

    public static HttpLoggingInterceptor getLoggingInterceptor() {
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // The level is read once, at build time. BODY logs full headers and bodies; NONE logs
        // nothing.
        loggingInterceptor.setLevel(FtvPlayerConfiguration.getInstance().isLogWebAccessEnabled() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        return loggingInterceptor;
    }

    private static OkHttpClient getTimeoutedClient(final Context context, final int connectTimeoutMs,
                                                   final int readTimeoutMs, final boolean useCache,
                                                   final boolean useLogging, final HttpLoggingInterceptor loggingInterceptor,
                                                   final Interceptor userAgentInterceptor) {

        Cache cache = null;
        if (useCache) {
            // Instantiate http cache if needed.
            try {
                // Every client built with caching shares one cache on the "PlayerHttpCache" directory,
                // capped at 5 MiB. If setup fails, cache stays null.
                synchronized (RetrofitUtil.class) {
                    if (sSharedCache == null) {
                        final File cacheFile = new File(context.getCacheDir().getAbsolutePath(), "PlayerHttpCache");
                        sSharedCache = new Cache(cacheFile, CACHE_SIZE_DEFAULT);
                    }
                    cache = sSharedCache;
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error when configuring cache for okhttp : ", e);
            }
        }

        // A null cache means OkHttp does no disk caching.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS);


        if (loggingInterceptor != null) {
            builder.addInterceptor(loggingInterceptor);
        }
        if (userAgentInterceptor != null) {
            builder.addInterceptor(userAgentInterceptor);
        }

        return builder.build();
    }


    private static void setLogging(final OkHttpClient okHttpClient) {
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(FtvPlayerConfiguration.getInstance().isLogWebAccessEnabled() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        okHttpClient.interceptors().add(loggingInterceptor);
    }

    private static OkHttpClient getTimeoutedClient(final Context context, final int connectTimeoutMs,
                                                   final int readTimeoutMs, final boolean useCache,
                                                   final boolean useLogging) {

        Cache cache = null;
        if (useCache) {
            // Instantiate http cache if needed.
            try {
                final File cacheFile = new File(context.getCacheDir().getAbsolutePath(), "PlayerHttpCache");
                cache = new Cache(cacheFile, CACHE_SIZE_DEFAULT);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error when configuring cache for okhttp : ", e);
            }
        }

        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS);

        return builder.build();
    }

    /**
     * Runs on every request, so UserAgentUtils is called each time rather than once per client.
     */
    private static Interceptor getUserAgentInterceptor(final Context context) {
        return new Interceptor() {
            @Override
            public Response intercept(final Chain chain) throws IOException {
                Request originalRequest = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = originalRequest.newBuilder()
                        .header("User-Agent", UserAgentUtils.getUserAgent(context));

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        };
    }

}
