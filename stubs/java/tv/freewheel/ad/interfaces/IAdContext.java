/*
 * Stand-in for the FreeWheel ad SDK (tv.freewheel.ad), which is not served: only the members that
 * the player (fr.telrobex.player.freewheel) calls. See AdManager for what it does.
 */
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.List;

import tv.freewheel.ad.request.config.AdRequestConfiguration;

public interface IAdContext {
    void setActivity(Activity activity);

    IConstants getConstants();

    void registerVideoDisplayBase(FrameLayout base);

    void setParameter(String name, Object value, int level);

    void addEventListener(String type, IEventListener listener);

    void removeEventListener(String type, IEventListener listener);

    void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSec);

    ISlot getSlotByCustomId(String customId);

    List<ISlot> getSlotsByTimePositionClass(int timePositionClass);

    void setVideoState(int videoState);

    void setActivityState(int activityState);
}
