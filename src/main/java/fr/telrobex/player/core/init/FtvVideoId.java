/*
 * ID-typed video whose value is a content identifier resolved by the gateway info request; a
 * non-empty gioUrl replaces the default gateway route for that request.
 */
package fr.telrobex.player.core.init;

import fr.telrobex.player.core.video.ContentType;

/**
 * Class that represents an ID video to play
 */
public class FtvVideoId extends FtvVideo {

    private static final long serialVersionUID = -3548026956368809704L;

    protected FtvVideoId(String title, String value, String gioUrl) {
        super(Type.ID, title, value, gioUrl);
    }

    protected FtvVideoId(String title, String value, ContentType contentType, String gioUrl) {
        super(Type.ID, title, value, contentType, gioUrl);
    }
}
