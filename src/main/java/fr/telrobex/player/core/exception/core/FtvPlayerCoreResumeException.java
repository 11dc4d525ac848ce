/*
 * Checked exception reporting why resuming the current play configuration failed. It holds a
 * PlayerCoreResumeError reason and the start position in seconds as public final fields, and folds
 * both into the message.
 */
package fr.telrobex.player.core.exception.core;

public class FtvPlayerCoreResumeException extends Exception {

    public final PlayerCoreResumeError error;
    public final int startPositionSec;

    public FtvPlayerCoreResumeException(PlayerCoreResumeError error, int startPositionSec) {
        // The reason text is placed straight before the position, with no space, e.g. "...is
        // expired.(startPositionSec: 42)".
        super("Error when FtvPlayerCore trying to resume current playConfig. " + error.message +
                "(startPositionSec: " + startPositionSec + ")");
        this.error = error;
        this.startPositionSec = startPositionSec;
    }

    public enum PlayerCoreResumeError {
        PlayConfigIsExpired("Current playConfig is expired."),
        LiveCannotBeResumed("Live video content cannot be resumed."),
        UnidentifiedError("Unidentified error.");

        public final String message;

        PlayerCoreResumeError(String message) {
            this.message = message;
        }
    }
}
