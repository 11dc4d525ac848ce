/*
 * Lists the states the audio player can report itself as being in.
 */
package fr.telrobex.regionsoutremer.backend.audioplayer;

public enum AudioState {
	PREPARING,
	PLAYING,
	PAUSING,
	STOPPING
}
