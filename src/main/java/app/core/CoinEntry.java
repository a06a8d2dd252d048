package app.core;

/**
 * An unlocked theme: its id, the unlock time (epoch seconds, as text) and how it was unlocked
 * (a GameConfig.RewardSource ordinal).
 */
public class CoinEntry {
    public final int themeId;
    public final String date;
    public final int mode;

    public CoinEntry(int themeId, String date, int mode) {
        this.themeId = themeId;
        this.date = date;
        this.mode = mode;
    }
}
