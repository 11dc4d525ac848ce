/*
 * LOADING state, which permits moving to LOADED without the base-class warning.
 */
package fr.telrobex.player.core.state;

public class FtvPlayerStateLoading extends FtvPlayerState {
    protected FtvPlayerStateLoading() {
        super(State.LOADING);
    }

    @Override
    public FtvPlayerState goToLoaded() {
        return goToAuthorizedLoaded();
    }
}
