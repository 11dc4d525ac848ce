/*
 * Stand-in for the FreeWheel ad SDK (tv.freewheel.ad), which is not served: only the members that
 * the player (fr.telrobex.player.freewheel) calls. See AdManager for what it does.
 */
package tv.freewheel.ad.interfaces;

import java.util.List;

import tv.freewheel.ad.AdInstance;

public interface ISlot {
    String getCustomId();

    /** The ad unit that the slot was requested with. */
    String getType();

    int getTimePositionClass();

    /** Seconds. */
    double getTotalDuration();

    /** Seconds played in the slot. */
    double getPlayheadTime();

    List<AdInstance> getAdInstances();

    void preload();

    void play();

    void pause();

    void resume();

    void stop();
}
