package com.appnexus.oas.mobilesdk.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The Class XLocationManager.
 */
public class XLocationManager {

    /** The context. */
    private Context context;

    /**
     * Instantiates a new x location manager.
     *
     * @param context            The current context
     */
    public XLocationManager(Context context) {
        this.context = context;
    }

    /**
     * Gets the zipcode from the most recently retrieved Location.
     *
     * @return String in format countryCode:postalCode
     */
    public String getZipcode() {
        // Result has the form countryCode:postalCode, e.g. "US:10001". On IOException the empty
        // string is returned.
        String zipcode = "";
        try {

         /* use the LocationManager class to obtain locations */
            LocationManager mlocManager = 
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            /* Load last known location from the network provider */            
            Location location = mlocManager.getLastKnownLocation("network");

            // Takes the last known fix from the network provider. Up to 20 addresses are
            // requested, but only the first is used.
            Geocoder gcd = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 20);
            String postalCode = "";
            String countryCode = "";
            // Only the first address is used
            for (int i = 0; i < addresses.size(); i++) {
                postalCode = addresses.get(i).getPostalCode();
                countryCode = addresses.get(i).getCountryCode();
                break;
            }
            // With no addresses both parts stay empty and the result is ":". A null part is
            // written as the text "null".
            zipcode = countryCode + ":" + postalCode ;
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return zipcode;
    }
}
