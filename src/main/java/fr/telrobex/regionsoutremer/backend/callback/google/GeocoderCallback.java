/*
 * Receives a Google Maps GeocodingResult on success, or an error notice with no details.
 */
package fr.telrobex.regionsoutremer.backend.callback.google;

import fr.telrobex.regionsoutremer.backend.model.google.maps.GeocodingResult;

public interface GeocoderCallback {

	void onError();

	void onReceveidGeocodingResult(GeocodingResult geocodingResult);

}
