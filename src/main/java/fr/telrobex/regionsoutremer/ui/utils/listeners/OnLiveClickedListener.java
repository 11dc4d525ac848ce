package fr.telrobex.regionsoutremer.ui.utils.listeners;

import fr.telrobex.regionsoutremer.backend.model.Live;

public interface OnLiveClickedListener {
    void onLiveClicked(Live live);

    /** The newscasts (JT) entry beside the live. */
    void OnJTClicked();
}
