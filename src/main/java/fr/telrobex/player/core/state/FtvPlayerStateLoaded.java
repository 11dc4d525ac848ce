/*
 * LOADED state, which permits moving to PLAYING without the base-class warning.
 */
package fr.telrobex.player.core.state;

public class FtvPlayerStateLoaded extends FtvPlayerState {
    protected FtvPlayerStateLoaded() {
        super(State.LOADED);
    }

    @Override
    public FtvPlayerState goToPlaying() {
        return goToAuthorizedPlaying();
    }
}
