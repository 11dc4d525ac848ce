/*
 * Lists each failure the player can report as a numeric code, a user-facing message, a log detail
 * and a flag saying whether a retry makes sense. Codes are grouped by range: 1000s for
 * getInfosOeuvre calls, 3000s for video access and decoding, 3030s for ExoPlayer, 4000s during
 * playback, 5000 unknown, 6000s network and 9000 internal. FtvPlayerException formats the message
 * with caller arguments and prefixes the detail with the code. It reports the flag through
 * canRetry. All text lives in the private Constant holder.
 */
package fr.telrobex.player.core.error;

public enum FtvPlayerError {

	// ERREUR GENERALE
	UnknowError (5000, Constant.MSG_ERROR_CANT_PLAY, Constant.FTV_PLAYER_UNKNOW_ERROR, true),
	// ERREUR DE LA LIB
	FtvPlayerInternalError (9000,Constant.MSG_ERROR,Constant.FTV_PLAYER_INTERNAL_ERROR,true),
	// ERREUR GETINFOSOEUVRE
	GioUnknowError (1000, Constant.MSG_ERROR_CANT_PLAY, Constant.GIO_ERROR_UNKNOW, true),
	GioTimeoutError (1002, Constant.MSG_ERROR_FTV, Constant.GIO_ERROR_TIMEOUT, true),
	/**
	 * Only four entries are not retryable: this one, 1007, 3010 and 3011. Every other entry passes
	 * true.
	 */
	GioReturnErrorWithMessage (1003, Constant.MSG_ERROR_CANT_PLAY, Constant.GIO_ERROR_4XX_WITH_MESSAGE, false),
	GioReturn4xxError (1004, Constant.MSG_ERROR_FTV, Constant.GIO_ERROR_4XX, true),
	GioReturn5xxError (1005, Constant.MSG_ERROR_FTV, Constant.GIO_ERROR_5XX, true),
	GioParseError (1006, Constant.MSG_ERROR_FTV, Constant.GIO_ERROR_PARSE, true),
	GioVideoEmptyError (1007, Constant.MSG_ERROR_VIDEO_NOT_AVAILABLE_ANYMORE, Constant.GIO_ERROR_VIDEO_EMPTY, false),

	// ERREUR VIDEO
	VideoUnknowError (3000, Constant.MSG_ERROR_PLAYER, Constant.DETAIL_ERROR_PLAYER, true),
	VideoPathMalformedError (3001, Constant.MSG_ERROR_CANT_PLAY, Constant.VIDEO_ERROR_PATH_MALFORMED, true),
	VideoSecurityTokenError (3002, Constant.MSG_ERROR_PLAYER, Constant.VIDEO_ERROR_403_TOKEN, true),
	VideoSecurityPlayerVerifError (3003, Constant.MSG_ERROR_PLAYER, Constant.VIDEO_ERROR_403_PV, true),
	/**
	 * This is the only entry whose message holds a %s, so building an exception from it needs at
	 * least one format argument, or String.format throws MissingFormatArgumentException. Other
	 * messages have no specifier, so String.format ignores any arguments passed with them.
	 */
	VideoSecurityGeoError (3004, Constant.MSG_ERROR_GEO, Constant.VIDEO_ERROR_403_GEO, true),
	VideoAccessPath4xxError (3005, Constant.MSG_ERROR_PLAYER, Constant.VIDEO_ERROR_ACCESS_4XX, true),
	VideoAccessPath5xxError (3006, Constant.MSG_ERROR_PLAYER, Constant.VIDEO_ERROR_ACCESS_5XX, true),
	VideoAccessTimeoutError (3007, Constant.MSG_ERROR_FTV, Constant.VIDEO_ERROR_ACCESS_TIMEOUT, true),
    VideoFormatUnsupportedError(3008, Constant.MSG_ERROR_VIDEO_INCOMPATIBLE, Constant.VIDEO_ERROR_FORMAT_UNSUPPORTED, true),
	VideoNativePlayerError (3009, Constant.MSG_ERROR_PLAYER, Constant.VIDEO_ERROR_NATIVE_PLAYER, true),
    VideoLocalAccessFailedError (3010, Constant.MSG_ERROR_PLAYER, Constant.VIDEO_ERROR_LOCAL_ACCESS_FAILED, false),
    VideoOfflineExpiredError (3011, Constant.MSG_ERROR_OFFLINE_RIGHTS, Constant.VIDEO_ERROR_OFFLINE_EXPIRED, false),
    /**
     * Codes are not contiguous: no entry uses 3012, so an entry cannot be found from its code by
     * arithmetic.
     */
    VideoNativePlayerPrepareError (3013, Constant.MSG_ERROR_PLAYER, Constant.VIDEO_ERROR_NATIVE_PLAYER_PREPARE, true),

    // ERREUR VIDEO EXOPLAYER
    VideoExoPlayerError (3030, Constant.MSG_ERROR_PLAYER, Constant.DETAIL_ERROR_PLAYER, true),
    VideoExoPlayerInternalTrackRendererError (3031, Constant.MSG_ERROR_PLAYER, Constant.VIDEO_ERROR_EXOPLAYER_RENDERER, true),



	// ERREUR PLAYING
	PlayingUnknowError (4000, Constant.MSG_ERROR, Constant.PLAYING_ERROR_UNKNOW, true),
	Playing500Error (4001, Constant.MSG_ERROR, Constant.PLAYING_ERROR_500, true),
	Playing403Error (4002, Constant.MSG_ERROR, Constant.PLAYING_ERROR_403, true),
	Playing404Error (4003, Constant.MSG_ERROR, Constant.PLAYING_ERROR_404, true),
	/**
	 * The only playing error shown with the poor-network message. Codes 4000 to 4003 all show the
	 * generic message.
	 */
	PlayingTimeoutError (4004, Constant.MSG_NETWORK_POOR, Constant.PLAYING_ERROR_TIMEOUT, true),

	// ERREUR DE CONNEXION
	NetworkAccessError(6000, Constant.MSG_NETWORK_UNAVAILABLE, Constant.NETWORK_ERROR_ACCESS, true),
	NetworkAccessPrivateError(6001, Constant.MSG_NETWORK_UNAVAILABLE, Constant.NETWORK_ERROR_ACCESS_PRIVATE, true),
	NetworkAccessRedirectError(6002, Constant.MSG_NETWORK_UNAVAILABLE, Constant.NETWORK_ERROR_ACCESS_REDIRECT, true),
	NetworkAccessUnresolveError(6003, Constant.MSG_NETWORK_POOR, Constant.NETWORK_ERROR_ACCESS_UNRESOLVE, true)

	;

    /**
     * Returned by FtvPlayerException.getErrorCode and written in square brackets ahead of details
     * in getErrorDetails.
     */
    public int code;
    /**
     * User-facing text. It is used as a String.format pattern, so a literal percent sign added
     * here would need doubling.
     */
    public String message;
    /**
     * Log text. getErrorDetails puts each extra detail on its own line after this string, not on
     * the same line.
     */
    public String details;

    /**
     * Returned as is by FtvPlayerException.canRetry.
     */
    public boolean retry;

	FtvPlayerError(int code, String message, String details, boolean retry) {
		this.code = code;
		this.message = message;
		this.details = details;
		this.retry = retry;
	}

	/**
	 * Holds every string the entries refer to. User messages are in French, while most video,
	 * playing and network details are in English. The constants are compile-time strings, so the
	 * enum constructor calls above can use them despite the private access.
	 */
	private class Constant {

		// MESSAGES
		private static final String MSG_ERROR_CANT_PLAY = "Impossible de lire cette vidéo.";
		/**
		 * The %s is filled from the formatArgs given to the exception constructor.
		 */
		private static final String MSG_ERROR_GEO = "Pour des raisons de droits concédés à France Télévisions, cette vidéo n'est pas disponible depuis votre position géographique (%s).";
		private static final String MSG_ERROR_NO_FORMAT_COMPATIBLE = "Aucun format vidéo compatible avec votre appareil.";
		private static final String MSG_ERROR = "Une erreur est survenue.";
		private static final String MSG_ERROR_PLAYER = "Erreur de lecture vidéo.";
		private static final String MSG_ERROR_VIDEO_UNAVAILABLE = "Vidéo indisponible.";
		private static final String MSG_ERROR_FTV = "Les services de France Télévisions sont temporairement indisponibles.";
        private static final String MSG_ERROR_VIDEO_NOT_AVAILABLE_ANYMORE = "Cette vidéo n'est plus disponible.";
		private static final String MSG_NETWORK_UNAVAILABLE = "Accès réseau indisponible.";
		private static final String MSG_NETWORK_POOR = "Connexion réseau insuffisante.";
        private static final String MSG_ERROR_OFFLINE_RIGHTS = "Les droits de lecture hors connexion de cette vidéo ont expirés.";
		private static final String MSG_ERROR_LIVE_NOT_YET = "Ce direct sera disponible dans %s.";
		private static final String MSG_ERROR_LIVE_ENDED = "Ce direct est terminé.";
		private static final String MSG_ERROR_REPLAY_NOT_YET = "Cette vidéo sera disponible dans %s.";
		private static final String MSG_ERROR_GEO_NOT_YET = "Pour des raisons de droits, cette vidéo n'est pas disponible depuis votre position géographique (%s). Prochaine vidéo disponible dans %s.";
		private static final String MSG_ERROR_VIDEO_INCOMPATIBLE = "Vidéo non compatible avec votre appareil.";

		// DETAILS LOG
        private static final String FTV_PLAYER_INTERNAL_ERROR = "Erreur interne Android FtvPlayer.";
        private static final String FTV_PLAYER_UNKNOW_ERROR = "Erreur non identifiée.";

        // GIO ERROR
		private static final String GIO_ERROR_UNKNOW = "Erreur getInfosOeuvre indéterminée.";
		private static final String GIO_ERROR_TIMEOUT = "getInfosOeuvre en timeout.";
		private static final String GIO_ERROR_PARSE = "Traitement du getInfosOeuvre impossible.";
		private static final String GIO_ERROR_4XX = "Erreur 4xx sur l'appel du getInfosOeuvre.";
		/**
		 * This and the later details ending in " : " read as labels for the extra details, which
		 * getErrorDetails prints on the following lines.
		 */
		private static final String GIO_ERROR_4XX_WITH_MESSAGE = "Erreur 4xx avec message sur l'appel du getInfosOeuvre : ";
		private static final String GIO_ERROR_5XX = "Erreur 5xx sur l'appel du getInfosOeuvre.";
		private static final String GIO_ERROR_VIDEO_EMPTY = "Aucune vidéo associée, champ videos du gIO vide.";

		// VIDEO ERROR
		private static final String VIDEO_ERROR_PATH_MALFORMED = "Url video mal formatée : ";
		private static final String VIDEO_ERROR_403_TOKEN = "Erreur 403 'X-ErrorType:token' : ";
		private static final String VIDEO_ERROR_403_PV = "Erreur 403 'X-ErrorType:pv' : ";
		private static final String VIDEO_ERROR_403_GEO = "Erreur 403 'X-ErrorType:geo' : ";
		private static final String VIDEO_ERROR_ACCESS_TIMEOUT = "Access video timeout error : ";
		private static final String VIDEO_ERROR_ACCESS_4XX = "Access video path error 4xx : ";
		private static final String VIDEO_ERROR_ACCESS_5XX = "Access video path error 5xx : ";
		private static final String VIDEO_ERROR_FORMAT_UNSUPPORTED = "Player format unsupported error : ";
		private static final String VIDEO_ERROR_NATIVE_PLAYER = "Native player unknow error : ";
		private static final String VIDEO_ERROR_NATIVE_PLAYER_PREPARE = "Native player prepare error : ";
        private static final String VIDEO_ERROR_LOCAL_ACCESS_FAILED = "Local file access failed : ";
        private static final String VIDEO_ERROR_OFFLINE_EXPIRED = "Offline content expired : ";

        // EXOPLAYER
        private static final String VIDEO_ERROR_EXOPLAYER_RENDERER = "Player Internal track renderer error, extractor couldnt read the stream : ";


		// PLAYING ERROR
		private static final String PLAYING_ERROR_UNKNOW = "Playing error : ";
		private static final String PLAYING_ERROR_TIMEOUT = "Playing error timeout : ";
		private static final String PLAYING_ERROR_404 = "Playing error 404 : ";
		private static final String PLAYING_ERROR_403 = "Playing error 403 : ";
		private static final String PLAYING_ERROR_500 = "Playing error 500 : ";

		// NETWORK ERROR
		private static final String NETWORK_ERROR_ACCESS = "Network access error : ";
		private static final String NETWORK_ERROR_ACCESS_PRIVATE = "Network access private error : ";
		private static final String NETWORK_ERROR_ACCESS_REDIRECT = "Network access redirect error : ";
		private static final String NETWORK_ERROR_ACCESS_UNRESOLVE = "Network access unresolved error : ";

		/**
		 * Shared by entries 3000 and 3030.
		 */
		private static final String DETAIL_ERROR_PLAYER = "Player error : ";
		private static final String DETAIL_ERROR_ENDED = "Dernière plage d'ouverture terminée (en heure GMT) : ";
	}

}
