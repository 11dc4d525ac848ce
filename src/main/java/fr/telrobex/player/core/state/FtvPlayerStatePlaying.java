/*
 * PLAYING state, which permits going back to LOADING without a warning.
 */
package fr.telrobex.player.core.state;

public class FtvPlayerStatePlaying extends FtvPlayerState {
    protected FtvPlayerStatePlaying() {
        super(State.PLAYING);
    }

    @Override
    public FtvPlayerState goToLoading() {
        return goToAuthorizedLoading();
    }
}
