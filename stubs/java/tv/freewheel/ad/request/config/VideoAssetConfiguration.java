/*
 * Stand-in for the FreeWheel ad SDK (tv.freewheel.ad), which is not served: only the members that
 * the player (fr.telrobex.player.freewheel) calls. See AdManager for what it does.
 */
package tv.freewheel.ad.request.config;

public class VideoAssetConfiguration {
    public final String id;
    public final int idType;
    public final double duration;
    public final int durationType;
    public final int autoPlayType;
    public String fallbackId;

    public VideoAssetConfiguration(String id, int idType, double duration, int durationType, int autoPlayType) {
        this.id = id;
        this.idType = idType;
        this.duration = duration;
        this.durationType = durationType;
        this.autoPlayType = autoPlayType;
    }

    public void setFallbackId(String fallbackId) {
        this.fallbackId = fallbackId;
    }
}
