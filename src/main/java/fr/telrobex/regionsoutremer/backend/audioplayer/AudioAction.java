/*
 * Lists the actions that can be requested of the audio player.
 */
package fr.telrobex.regionsoutremer.backend.audioplayer;

public enum AudioAction {
	PREPARE,
	PLAY,
	PAUSE,
	STOP, 
}
