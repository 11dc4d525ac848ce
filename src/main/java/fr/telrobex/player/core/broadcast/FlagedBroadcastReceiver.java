/*
 * Wraps a platform BroadcastReceiver so that repeated register and unregister calls cannot
 * register it twice or unregister it when it is not registered. A flag, guarded by the receiver's
 * own monitor, records whether the last registration succeeded. Failures from the Context are
 * logged instead of thrown. Subclasses supply onReceive.
 */
package fr.telrobex.player.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import fr.telrobex.player.util.logger.Log;

/**
 * BroadcastReceiver with register state attribute
 */
public abstract class FlagedBroadcastReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = FlagedBroadcastReceiver.class.getSimpleName();

    private final Context mContext;

    protected boolean isRegister = false;

    public FlagedBroadcastReceiver(Context context) {
        // Registers against the application context, which does not hold on to a shorter-lived
        // caller such as an Activity.
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Register the BroadcastReceiver
     *
     * @param filter
     */
    public void register(IntentFilter filter) {
        try {
            synchronized (this) {
                if (!isRegister) {
                    mContext.registerReceiver(this, filter);
                    // The flag is set only after registerReceiver returns, so a failed attempt
                    // leaves it false and a later call can retry.
                    isRegister = true;
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when registering broadcast receiver.", e);
        }
    }

    /**
     * Unregister the BroadcastReceiver
     */
    public void unregister() {
        try {
            synchronized (this) {
                if (isRegister) {
                    mContext.unregisterReceiver(this);
                    isRegister = false;
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when unregistering broadcast receiver.", e);
        }
    }
}
