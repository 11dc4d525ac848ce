/*
 * Stand-in for the FreeWheel ad SDK (tv.freewheel.ad), which is not served: only the members that
 * the player (fr.telrobex.player.freewheel) calls. See AdManager for what it does.
 */
package tv.freewheel.ad.request.config;

public class SiteSectionConfiguration {
    public final String id;
    public final int idType;
    public String fallbackId;

    public SiteSectionConfiguration(String id, int idType) {
        this.id = id;
        this.idType = idType;
    }

    public void setFallbackId(String fallbackId) {
        this.fallbackId = fallbackId;
    }
}
