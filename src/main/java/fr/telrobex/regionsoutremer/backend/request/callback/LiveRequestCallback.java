/*
 * Reports the list of Live items fetched for a path, or an error without data.
 */
package fr.telrobex.regionsoutremer.backend.request.callback;

import fr.telrobex.regionsoutremer.backend.model.Live;

import java.util.ArrayList;

public interface LiveRequestCallback {
    void onReceveidLive(ArrayList<Live> listLiveItem, String path);
    void onError();
}
