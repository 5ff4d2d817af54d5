package com.talrator.billing;

/**
 * The game's part when the player confirms leaving the game.
 */
public abstract class TalraTorExitCallback {
    public abstract void onExit();

    public TalraTorExitCallback getTalraTorCallback() {
        return this;
    }
}
