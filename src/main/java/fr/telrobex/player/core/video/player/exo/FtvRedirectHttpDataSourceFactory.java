/*
 * ExoPlayer HTTP data source factory that stores its settings once and passes them to each
 * FtvRedirectHttpDataSource it creates. The base factory calls createDataSourceInternal with its
 * own default request properties, so the same properties object reaches each source built from
 * this factory.
 */
package fr.telrobex.player.core.video.player.exo;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Makes FtvRedirectHttpDataSources, which report redirects to the given listener.
 */
public class FtvRedirectHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final FtvRedirectHttpDataSource.RedirectionListener mRedirectionListener;
    private final String mUserAgent;
    private final TransferListener mListener;
    private final int mConnectTimeoutMillis;
    private final int mReadTimeoutMillis;
    /**
     * Whether a redirect may switch between http and https.
     */
    private final boolean mAllowCrossProtocolRedirects;

    public FtvRedirectHttpDataSourceFactory(FtvRedirectHttpDataSource.RedirectionListener redirectionListener, String userAgent,
                                            TransferListener listener, int connectTimeoutMillis, int readTimeoutMillis,
                                            boolean allowCrossProtocolRedirects) {
        mRedirectionListener = redirectionListener;
        mUserAgent = userAgent;
        mListener = listener;
        mConnectTimeoutMillis = connectTimeoutMillis;
        mReadTimeoutMillis = readTimeoutMillis;
        mAllowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        // A new source is built on each call; only the stored settings are shared between sources.
        return new FtvRedirectHttpDataSource(mRedirectionListener, mUserAgent, null, mListener,
                mConnectTimeoutMillis, mReadTimeoutMillis, mAllowCrossProtocolRedirects, defaultRequestProperties);
    }
}
