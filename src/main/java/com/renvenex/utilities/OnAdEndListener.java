package com.renvenex.utilities;

/*
** Interface Ad-end
** Handler for the end of ad playing
 */
public interface OnAdEndListener {
    /**
     * Called when ad playback has ended; it takes no arguments.
     */
    public abstract void onAdEnd();
}
