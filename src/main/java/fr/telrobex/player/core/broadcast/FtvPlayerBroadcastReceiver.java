package fr.telrobex.player.core.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * BroadcastReceiver for FtvPlayer with LocalBroadcastManager and based on FlagedLocalBroadcastReceiver
 */
public abstract class FtvPlayerBroadcastReceiver extends FlagedLocalBroadcastReceiver {

    private static final String LOG_TAG = FtvPlayerBroadcastReceiver.class.getSimpleName();

    private final String mPlayerUUID;

    public FtvPlayerBroadcastReceiver(Context context, String playerUUID) {
        super(context);
        this.mPlayerUUID = playerUUID;
    }

    /**
     * Builds the filter from getActionFilter on every call. If already registered, the new filter
     * is dropped by the flag check in the superclass. An empty array gives a filter with no
     * actions, which matches nothing.
     */
    public void register() {
        IntentFilter filter = new IntentFilter();
        for (String actions : getActionFilter()) {
            filter.addAction(actions);
        }
        super.register(filter);
    }

    /**
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // FtvPlayerBroadcaster stamps every intent with its player UUID, so this keeps one
        // player's receivers from reacting to another player's events on the shared manager.
        if (isPlayerConcerned(intent)) {
            onPlayerReceive(context, intent);
        }
    }

    /**
     * Check if this BroadcastReceiver is linked with this playerUUID
     *
     * @param intent
     * @return true if it is linked with this playerUUID, false otherwise
     */
    protected boolean isPlayerConcerned(Intent intent) {
        // A null UUID here, or an intent without the UUID extra, is never concerned.
        return mPlayerUUID != null && mPlayerUUID.equals(intent.getStringExtra(FtvPlayerBroadcaster.EXTRA_PLAYER_UUID));
    }

    /**
     * Triggered when a defined action is received with concerned playerUUID
     *
     * @param context
     * @param intent
     */
    public void onPlayerReceive(Context context, Intent intent) {
    }

    /**
     * @return an array of String for the actions filter
     */
    public abstract String[] getActionFilter();
}
