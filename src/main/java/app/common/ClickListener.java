package app.common;

/** Marks a screen that takes the game's click and notice hooks. */
public interface ClickListener {
}
