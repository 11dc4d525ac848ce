/*
 * Reports the list of MeteoHome entries fetched for a path, or an error without data.
 */
package fr.telrobex.regionsoutremer.backend.request.callback;

import fr.telrobex.regionsoutremer.backend.model.MeteoHome;

import java.util.ArrayList;

public interface MeteoHomeRequestCallback {
    void onReceveidMeteoHome(ArrayList<MeteoHome> meteoHomes, String path);
    void onError();
}
