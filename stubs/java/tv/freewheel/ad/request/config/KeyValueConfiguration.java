/*
 * Stand-in for the FreeWheel ad SDK (tv.freewheel.ad), which is not served: only the members that
 * the player (fr.telrobex.player.freewheel) calls. See AdManager for what it does.
 */
package tv.freewheel.ad.request.config;

public class KeyValueConfiguration {
    public final String key;
    public final String value;

    public KeyValueConfiguration(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
