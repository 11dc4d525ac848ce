package com.renvenex.utilities;

/*
** Interface Ad-start
** Handler for the start of ad playing
 */
public interface OnAdStartListener {
    /**
     * Called when ad playback starts; it takes no arguments.
     */
    public abstract void onAdStart();
}
