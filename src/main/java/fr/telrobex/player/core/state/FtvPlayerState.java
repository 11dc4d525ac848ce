/*
 * Player lifecycle states as immutable objects: every transition method returns a new state
 * instance and never changes the current one, so callers must keep the returned value.
 * getInitialState starts at CREATED. goToReady and goToError are accepted from any state and log
 * at verbose level. goToLoading, goToLoaded and goToPlaying log a warning in this base class but
 * still perform the move through the goToAuthorized* helpers. Each subclass overrides only the
 * moves it permits, and those overrides call the helper directly, so the warning is skipped.
 */
package fr.telrobex.player.core.state;

import fr.telrobex.player.util.logger.Log;

import java.io.Serializable;

public abstract class FtvPlayerState implements Serializable {

    protected static final String LOG_TAG = FtvPlayerState.class.getSimpleName();

    private static final String MSG_GO_TO = "Go to ";
    private static final String MSG_ARROW = " ---> ";

    /**
     * Format arguments are the target state first and the current state second.
     */
    private static final String WARNING_CHANGING_STATE_MESSAGE = "There's a significant problem : player should not have to got to %s state from %s state.";

    protected enum State {
        CREATED,

        READY,

        LOADING,

        LOADED,

        PLAYING,

        ERROR
        ;
    }

    /**
     * Fixed at construction; each is* query compares this enum value by identity.
     */
    protected final State mState;

    protected FtvPlayerState(State state) {
        mState = state;
    }

    public static FtvPlayerState getInitialState() {
        return new FtvPlayerStateCreate();
    }

    public String name() {
        return mState.name();
    }

    /**
     * Accepted from any state, including READY itself, and always yields a fresh READY instance.
     */
    public FtvPlayerState goToReady() {
        Log.v(LOG_TAG, MSG_GO_TO + mState.name() + MSG_ARROW + State.READY.name());
        return new FtvPlayerStateReady();
    }

    /**
     * Base behaviour for a move not permitted by the current subclass: log the warning, then move
     * anyway.
     */
    public FtvPlayerState goToLoading() {
        Log.w(LOG_TAG, String.format(WARNING_CHANGING_STATE_MESSAGE, State.LOADING.name(), mState.name()));
        return goToAuthorizedLoading();
    }

    public FtvPlayerState goToLoaded() {
        Log.w(LOG_TAG, String.format(WARNING_CHANGING_STATE_MESSAGE, State.LOADED.name(), mState.name()));
        return goToAuthorizedLoaded();
    }

    public FtvPlayerState goToPlaying() {
        Log.w(LOG_TAG, String.format(WARNING_CHANGING_STATE_MESSAGE, State.PLAYING.name(), mState.name()));
        return goToAuthorizedPlaying();
    }

    /**
     * Like goToReady, reachable from every state without a warning.
     */
    public FtvPlayerState goToError() {
        Log.v(LOG_TAG, MSG_GO_TO + mState.name() + MSG_ARROW + State.ERROR.name());
        return new FtvPlayerStateError();
    }

    public boolean isCreated() {
        return isState(State.CREATED);
    }

    public boolean isReady() {
        return isState(State.READY);
    }

    public boolean isLoading() {
        return isState(State.LOADING);
    }

    public boolean isLoaded() {
        return isState(State.LOADED);
    }

    public boolean isPlaying() {
        return isState(State.PLAYING);
    }

    public boolean isError() {
        return isState(State.ERROR);
    }

    /**
     * These helpers do the real transition. Subclasses call them from their overrides, so a
     * permitted move logs only at verbose level.
     */
    protected FtvPlayerState goToAuthorizedLoading() {
        Log.v(LOG_TAG, MSG_GO_TO + mState.name() + MSG_ARROW + State.LOADING.name());
        return new FtvPlayerStateLoading();
    }

    protected FtvPlayerState goToAuthorizedLoaded() {
        Log.v(LOG_TAG, MSG_GO_TO + mState.name() + MSG_ARROW + State.LOADED.name());
        return new FtvPlayerStateLoaded();
    }

    protected FtvPlayerState goToAuthorizedPlaying() {
        Log.v(LOG_TAG, MSG_GO_TO + mState.name() + MSG_ARROW + State.PLAYING.name());
        return new FtvPlayerStatePlaying();
    }

    private boolean isState(State state) {
        return mState == state;
    }
}
