/*
 * Broadcast receiver that, on each broadcast it gets, checks only whether the mobile data network
 * is connected or connecting and writes the outcome to the debug log; it calls no listener and
 * keeps no state.
 */
package fr.telrobex.regionsoutremer.ui.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the mobile network type is queried, so a device on Wi-Fi alone with mobile data off
        // logs "disconnected".
        NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A null result is treated the same as a network that is neither connected nor connecting.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            Log.d( "ConnectivityReceiver", "connected");
        } else {
            Log.d( "ConnectivityReceiver", "disconnected");
        }
    }
}
