package fr.telrobex.player.core.video;

/**
 * How a video's content is fetched; every video is DEFAULT unless created otherwise.
 */
public enum ContentType {
    DEFAULT
}
