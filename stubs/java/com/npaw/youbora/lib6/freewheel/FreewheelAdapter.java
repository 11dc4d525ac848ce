/*
 * Stand-in for the NPAW Youbora audience-measurement library (com.npaw.youbora.lib6), which is not
 * served: only the members that the player (fr.telrobex.player.tracking.npaw) calls. Nothing is
 * sent anywhere; what the plugin is told is kept for tests (see Plugin).
 */
package com.npaw.youbora.lib6.freewheel;

import com.npaw.youbora.lib6.adapter.PlayerAdapter;

import tv.freewheel.ad.interfaces.IAdContext;

public class FreewheelAdapter extends PlayerAdapter<IAdContext> {

    public FreewheelAdapter(IAdContext adContext) {
        super(adContext);
    }
}
