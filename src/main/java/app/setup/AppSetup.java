package app.setup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.core.ActivityHolder;
import word.search.puzzle.game.GameActivity;
import word.search.puzzle.support.ApplicationStorage;

/**
 * Process-wide set-up that ApplicationStorage.onCreate runs last: the storage's settings holder
 * follows the game screen in front, so settings can be written through it from any screen.
 */
public class AppSetup {

	public static void init(final ApplicationStorage storage) {
		storage.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				if (activity instanceof GameActivity) {
					storage.setSettings(new ActivityHolder((GameActivity) activity));
				}
			}

			@Override public void onActivityCreated(Activity activity, Bundle state) { }
			@Override public void onActivityStarted(Activity activity) { }
			@Override public void onActivityPaused(Activity activity) { }
			@Override public void onActivityStopped(Activity activity) { }
			@Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
			@Override public void onActivityDestroyed(Activity activity) { }
		});
	}
}
