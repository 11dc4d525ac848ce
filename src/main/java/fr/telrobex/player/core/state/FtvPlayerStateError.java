/*
 * ERROR state, which permits LOADING again without a warning.
 */
package fr.telrobex.player.core.state;

public class FtvPlayerStateError extends FtvPlayerState {
    protected FtvPlayerStateError() {
        super(State.ERROR);
    }

    @Override
    public FtvPlayerState goToLoading() {
        return goToAuthorizedLoading();
    }
}
