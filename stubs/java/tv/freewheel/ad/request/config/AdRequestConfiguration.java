/*
 * Stand-in for the FreeWheel ad SDK (tv.freewheel.ad), which is not served: only the members that
 * the player (fr.telrobex.player.freewheel) calls. See AdManager for what it does.
 */
package tv.freewheel.ad.request.config;

import java.util.ArrayList;
import java.util.List;

public class AdRequestConfiguration {
    public final String serverUrl;
    public final String profile;
    public SiteSectionConfiguration siteSection;
    public VideoAssetConfiguration videoAsset;
    public final List<TemporalSlotConfiguration> slots = new ArrayList<>();
    private final ArrayList<KeyValueConfiguration> keyValueConfigurations = new ArrayList<>();

    public AdRequestConfiguration(String serverUrl, String profile) {
        this.serverUrl = serverUrl;
        this.profile = profile;
    }

    public void setSiteSectionConfiguration(SiteSectionConfiguration siteSection) {
        this.siteSection = siteSection;
    }

    public void setVideoAssetConfiguration(VideoAssetConfiguration videoAsset) {
        this.videoAsset = videoAsset;
    }

    public void addSlotConfiguration(TemporalSlotConfiguration slot) {
        slots.add(slot);
    }

    public ArrayList<KeyValueConfiguration> getKeyValueConfigurations() {
        return keyValueConfigurations;
    }
}
