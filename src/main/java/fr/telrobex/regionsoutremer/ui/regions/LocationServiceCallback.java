/*
 * Lets the adapter's geolocation row ask its host for the location.
 */
package fr.telrobex.regionsoutremer.ui.regions;

public interface LocationServiceCallback {

    void requestLocation();
}
