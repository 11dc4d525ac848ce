package fr.telrobex.player.core.init;

import fr.telrobex.player.core.video.ContentType;

/**
 * Class that represents a video to play from a path
 */
public class FtvVideoPath extends FtvVideo {

    private static final long serialVersionUID = -1834122984428643497L;

    /**
     * The path itself becomes the media URL; no gio request is made for PATH videos.
     */
    protected FtvVideoPath(String title, String value) {
        super(Type.PATH, title, value, null);
    }

    protected FtvVideoPath(String title, String value, ContentType contentType) {
        super(Type.PATH, title, value, contentType, null);
    }
}
