/*
 * READY state, which permits moving to LOADING without the base-class warning.
 */
package fr.telrobex.player.core.state;

public class FtvPlayerStateReady extends FtvPlayerState {
    protected FtvPlayerStateReady() {
        super(State.READY);
    }

    @Override
    public FtvPlayerState goToLoading() {
        return goToAuthorizedLoading();
    }
}
