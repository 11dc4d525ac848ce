/*
 * CREATED state, which permits moving to LOADING without the base-class warning.
 */
package fr.telrobex.player.core.state;

public class FtvPlayerStateCreate extends FtvPlayerState {
    protected FtvPlayerStateCreate() {
        super(State.CREATED);
    }

    @Override
    public FtvPlayerState goToLoading() {
        return goToAuthorizedLoading();
    }
}
