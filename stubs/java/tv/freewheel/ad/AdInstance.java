/*
 * Stand-in for the FreeWheel ad SDK (tv.freewheel.ad), which is not served: one ad of a slot, as
 * AdManager's stand-in answers it. See AdManager.
 */
package tv.freewheel.ad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.freewheel.ad.interfaces.ISlot;

public class AdInstance {

    /** Receives the events that the app reports for the ad (clicks). */
    public static class RendererController {
        public final List<String> processedEvents = Collections.synchronizedList(new ArrayList<>());

        public void processEvent(String eventName) {
            processedEvents.add(eventName);
        }
    }

    private final ISlot slot;
    private final String clickThroughUrl;
    private final RendererController rendererController = new RendererController();

    AdInstance(ISlot slot, String clickThroughUrl) {
        this.slot = slot;
        this.clickThroughUrl = clickThroughUrl;
    }

    public ISlot getSlot() {
        return slot;
    }

    public RendererController getRendererController() {
        return rendererController;
    }

    /** The click-through URL for a click event; no URLs for other events. */
    public List<String> getEventCallbackURLs(String eventName, String eventType) {
        return AdManager.CONSTANTS.EVENT_AD_CLICK().equals(eventName) && AdManager.CONSTANTS.EVENT_TYPE_CLICK().equals(eventType)
                ? Collections.singletonList(clickThroughUrl) : Collections.<String>emptyList();
    }
}
