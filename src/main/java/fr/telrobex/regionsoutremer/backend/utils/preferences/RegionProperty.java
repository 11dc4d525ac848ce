/*
 * Describes one selected-region slot: its position index, the region, and whether info and
 * newsletter alerts are enabled. toJson and fromJson round-trip it, embedding the region's own
 * JSON as a nested object, so FTVSharedPreference can store each slot as one string. compareTo
 * orders slots by index. A static helper shows a dialog reporting the region found by geolocation.
 */
package fr.telrobex.regionsoutremer.backend.utils.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Region;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionProperty implements Comparable<RegionProperty>{
    private static final String INDEX = "index";
    private static final String REGION = "region";
    private static final String INFO_ALERT = "info_alert";
    private static final String NEWSLETTER_ALERT = "newsletter_alert";

    public int index;
    public Region region;
    public boolean isInfoAlert = false;
    /**
     * These field defaults apply only to objects built in code; fromJson requires both flags to be
     * present.
     */
    public boolean isNewsletterAlert = false;

    public static RegionProperty fromJson(String jsonObject) throws JSONException {
        RegionProperty r = new RegionProperty();
        JSONObject jpath = new JSONObject(jsonObject);
        r.index = jpath.getInt(INDEX);
        // The region goes through Region's own JSON form as a nested object, and toJson must
        // produce a matching nested object.
        r.region = Region.fromJson(jpath.getJSONObject(REGION).toString());
        r.isInfoAlert = jpath.getBoolean(INFO_ALERT);
        r.isNewsletterAlert = jpath.getBoolean(NEWSLETTER_ALERT);
        return r;
    }

    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(INDEX, index);
        object.put(REGION, new JSONObject(region.toJson()));
        object.put(INFO_ALERT, isInfoAlert);
        object.put(NEWSLETTER_ALERT, isNewsletterAlert);
        return object.toString();
    }

    @Override
    public int compareTo(RegionProperty other) {
        // Gives ascending order by slot index: a property at index 1 sorts before one at index 3.
        return index - other.index;
    }

    /**
     * A null name or "Etranger" shows the geolocation error text; any other name is appended,
     * after a space, to the result text, and the OK button dismisses the dialog.
     */
    public static void alertDialogShow(Context context, String nomReg) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        String infoText = "";

            /* vérifie que la chaine est fournie et non nulle*/
        if (nomReg == null || nomReg.equals("Etranger")) {
            infoText = context.getResources().getString(R.string.regions_geolocation_error);
        } else {
            infoText = context.getResources().getString(R.string.regions_geolocation_result) + " " + nomReg;
        }
        // Setting Dialog Message
        alertDialog.setMessage(infoText);

        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
