/*
 * Stand-in for Google's Geocoding API (maps.googleapis.com/maps/api/geocode/json), as the
 * google_maps_geocode_url setting names it: for latlng=lat,lng it answers the address components
 * of the nearest place in stubs/data/places.json (a few places in the regions the app offers),
 * or ZERO_RESULTS when none lies within maxKm; a missing or malformed latlng is INVALID_REQUEST.
 */
package standin;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GeocoderStandIn
{
  private final JSONArray places;
  private final double maxKm;

  private GeocoderStandIn() throws IOException, JSONException
  {
    JSONObject data = StandInServer.data("places.json");
    places = data.getJSONArray("places");
    maxKm = data.getDouble("maxKm");
  }

  static void register(StandInServer server) throws IOException, JSONException
  {
    server.route("maps.googleapis.com", "/maps/api/geocode/json", new GeocoderStandIn()::geocode);
  }

  private void geocode(StandInServer.Exchange exchange) throws IOException, JSONException
  {
    String[] latlng = String.valueOf(exchange.param("latlng")).split(",");
    double lat, lng;
    try {
      lat = Double.parseDouble(latlng[0]);
      lng = Double.parseDouble(latlng[1]);
    } catch (RuntimeException e) {
      exchange.json(200, new JSONObject().put("status", "INVALID_REQUEST").put("results", new JSONArray()).toString());
      return;
    }
    JSONObject nearest = null;
    double best = maxKm;
    for (int i = 0; i < places.length(); i++) {
      JSONObject place = places.getJSONObject(i);
      double km = distanceKm(lat, lng, place.getDouble("lat"), place.getDouble("lng"));
      if (km <= best) {
        best = km;
        nearest = place;
      }
    }
    JSONArray results = new JSONArray();
    if (nearest != null) {
      results.put(new JSONObject().put("address_components", nearest.getJSONArray("components"))
          .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", nearest.getDouble("lat")).put("lng", nearest.getDouble("lng")))));
    }
    exchange.json(200, new JSONObject().put("status", nearest == null ? "ZERO_RESULTS" : "OK").put("results", results).toString());
  }

  private static double distanceKm(double lat1, double lng1, double lat2, double lng2)
  {
    double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
    double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
    return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }
}
