/*
 * Applies the same guarded register and unregister pattern through LocalBroadcastManager, so the
 * receiver only gets intents sent in-process through that manager. FtvPlayerBroadcaster sends
 * intents that way. Unlike the platform variant, it keeps the context as given and exposes the
 * flag through isRegister.
 */
package fr.telrobex.player.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import fr.telrobex.player.util.logger.Log;

/**
 * BroadcastReceiver with register state attribute
 */
public abstract class FlagedLocalBroadcastReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = FlagedLocalBroadcastReceiver.class.getSimpleName();

    private final Context mContext;

    protected boolean mIsRegister = false;

    public FlagedLocalBroadcastReceiver(Context context) {
        // The context is used only to look up the LocalBroadcastManager on each register and
        // unregister call.
        mContext = context;
    }

    /**
     * Register the BroadcastReceiver
     *
     * @param filter
     */
    public void register(IntentFilter filter) {
        try {
            synchronized (this) {
                if (!mIsRegister) {
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(this, filter);
                    // Set only after registerReceiver succeeds; if it throws, the catch logs the
                    // error and the flag stays false.
                    mIsRegister = true;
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
                if (mIsRegister) {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
                    // Resetting the flag lets the same instance be registered again later,
                    // possibly with a different filter.
                    mIsRegister = false;
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when unregistering broadcast receiver.", e);
        }
    }

    /**
     * Check if the BroadcastReceiver is actually registered
     *
     * @return true if it is registered, false otherwise
     */
    public boolean isRegister() {
        // Reflects only registrations made through this class's register and unregister methods.
        return mIsRegister;
    }
}
