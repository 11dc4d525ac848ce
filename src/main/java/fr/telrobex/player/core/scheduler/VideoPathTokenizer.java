/*
 * Replaces a video's media URL with a tokenized one built by TokenLiveHelper from the info
 * oeuvre's token, then broadcasts the updated video. It runs only when the video reports needing a
 * token; Scheduler calls it between content retrieval and path validation.
 */
package fr.telrobex.player.core.scheduler;

import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.webservice.service.token.TokenLiveHelper;
import fr.telrobex.player.webservice.service.token.TokenLiveUnifiedWebService;

/**
 * Video path tokenizer.
 */
public class VideoPathTokenizer {

    /**
     * Services and helpers.
     */
    private final FtvPlayerBroadcaster mBroadcaster;
    private final TokenLiveUnifiedWebService mTokenizerService;

    /**
     * Constructor.
     *
     * @param broadcaster      broadcaster.
     * @param tokenizerService tokenizerService.
     */
    public VideoPathTokenizer(final FtvPlayerBroadcaster broadcaster,
                              final TokenLiveUnifiedWebService tokenizerService) {
        mBroadcaster = broadcaster;
        mTokenizerService = tokenizerService;
    }

    /**
     * Tokenize path.
     *
     * @param ftvVideo The current video.
     */
    public void tokenize(final FtvVideo ftvVideo) {
        // When no token is needed, the URL is left as it is and nothing is broadcast.
        if (ftvVideo.needToken()) {
            // The media URL is replaced in place, so later steps that read getMedia().getUrl() see
            // the tokenized value; media and info oeuvre must both be non-null here.
            ftvVideo.getMedia().setUrl(TokenLiveHelper.tokenizeVideoPath(
                    mTokenizerService,
                    ftvVideo.getInfoOeuvre().getToken(),
                    ftvVideo.getMedia().getUrl()));
            // Sent after setUrl, so listeners receive the video already carrying its new URL.
            mBroadcaster.sendSchedulerUrlTokenized(ftvVideo);
        }
    }
}
