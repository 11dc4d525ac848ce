/*
 * Reports the list of MeteoRegion entries fetched for a path, or an error without data.
 */
package fr.telrobex.regionsoutremer.backend.request.callback;

import fr.telrobex.regionsoutremer.backend.model.MeteoRegion;

import java.util.ArrayList;

public interface MeteoRequestCallback {
    void onReceveidMeteo(ArrayList<MeteoRegion> regions, String path);
    void onError();
}
