package app.core;

import word.search.puzzle.game.GameActivity;

/**
 * Only stores the given activity; nothing here reads it back.
 */
public class ActivityHolder {
    private GameActivity activity;

    public ActivityHolder(GameActivity gameActivity) {
        this.activity = gameActivity;
    }
}
