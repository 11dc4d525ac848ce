/*
 * Reverse-geocodes a coordinate with a GET request to a Google Maps geocoder URL and turns the
 * JSON body into a GeocodingResult. The body is decoded with the response charset, parsed by a
 * fresh GeocoderParser, and wrapped with cache headers; any decoding or JSON failure becomes a
 * Volley ParseError.
 */
package fr.telrobex.regionsoutremer.backend.request.google.maps;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.model.google.maps.GeocodingResult;
import fr.telrobex.regionsoutremer.backend.parser.google.GeocoderParser;
import fr.telrobex.regionsoutremer.backend.request.google.GoogleRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class GeocoderRequest extends GoogleRequest<GeocodingResult> {
    private static final String TAG = "GeocoderRequest";

    public GeocoderRequest(double latitude, double longitude, Response.Listener<GeocodingResult>
            listener, Response.ErrorListener errorListener) {
        // The Context comes from the application class rather than the caller, and the URL builder
        // receives longitude first, then latitude.
        super(FranceMasterApplication.getContext(), Request.Method.GET, RequestManager.urlGoogleMapsGeocoder(longitude, latitude), listener, errorListener);
    }

    @Override
    protected Response<GeocodingResult> parseNetworkResponse(NetworkResponse networkResponse) {
        String jsonString;
        try {
            // The charset comes from the Content-Type header; Volley's HttpHeaderParser falls back
            // to ISO-8859-1 when none is given.
            jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            GeocoderParser parser = new GeocoderParser();
            // parseJSON must run before getGeocodingResult, since the parser only holds a result
            // after parsing.
            parser.parseJSON(TAG, jsonString);
            // Cache headers are derived from the response so Volley can cache and revalidate this
            // geocoding result.
            return Response.success(parser.getGeocodingResult(), HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            // Both failure kinds become ParseError, so the error listener cannot tell an encoding
            // failure from bad JSON without inspecting the cause.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
