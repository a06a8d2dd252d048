package app.core;

import prefs.Prefs;
import word.search.puzzle.game.GameActivity;

/**
 * Holds the game screen in front (AppSetup keeps it current) and writes settings through it into
 * the one preferences store.
 */
public class ActivityHolder {
    private GameActivity activity;

    public ActivityHolder(GameActivity gameActivity) {
        this.activity = gameActivity;
    }

    public void putString(String key, String value) {
        Prefs.putString(activity, key, value);
    }
}
