/*
 * Stand-in for the FreeWheel ad SDK (tv.freewheel.ad), which is not served: only the members that
 * the player (fr.telrobex.player.freewheel) calls. See AdManager for what it does.
 */
package tv.freewheel.ad.interfaces;

public interface IEventListener {
    void run(IEvent event);
}
