/*
 * LOCAL-typed video whose value ContentRetriever uses directly as the media URL; it has no gioUrl,
 * and needToken returns false for it.
 */
package fr.telrobex.player.core.init;

import fr.telrobex.player.core.video.ContentType;

/**
 * Class that represents a Local video to play
 */
public class FtvVideoLocal extends FtvVideo {

    private static final long serialVersionUID = 2149636574185322904L;

    protected FtvVideoLocal(String title, String value) {
        super(Type.LOCAL, title, value, null);
    }

    protected FtvVideoLocal(String title, String value, ContentType contentType) {
        super(Type.LOCAL, title, value, contentType, null);
    }
}
