package app.tutorial;

/**
 * The tutorial state that ApplicationStorage hands out as its tutorial handler. GameActivity releases it when
 * the player leaves the game; the tutorial's flags themselves live in GameConfig and the prefs, which
 * ApplicationStorage.onTerminate resets, so there is nothing more to free.
 */
public class GameTutorialHandler {

	public void release() {
	}
}
