/*
 * Drives the app from its manifest launcher to the theme list under Robolectric, with each test
 * getting a fresh GameTestSupport rule. The first test resolves the launch intent and builds
 * whichever activity it names. It advances the main looper so the splash hands over to
 * MainActivity, polls the list's text views until the server's themes appear, and then renders the
 * window to a PNG. The second test brings the splash back to the front, answers the exit screen
 * with back, and checks that destroying that screen releases the application storage.
 */
package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static word.search.puzzle.game.GameTestSupport.await;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import ads.BannerAd;

import word.search.puzzle.support.ApplicationStorage;

/**
 * Starts the game as a device would: the launcher activity of the manifest, then the screen it opens,
 * against the game server stand-in. `mvn -q test -Dtest=StartGameTest` saves the theme list as
 * target/screenshots/start_game.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGameTest {
	/**
	 * JUnit builds a new rule instance for every test method, so setup and teardown from
	 * GameTestSupport wrap each test separately.
	 */
	@Rule public final GameTestSupport game = new GameTestSupport();

	@Test
	public void launcherOpensTheThemeListWithTheServersThemes() throws Exception {
		// The launcher is read from the package manager instead of being named, so the test
		// follows whichever activity the manifest marks as launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// This extra is added only so the assertion below can check that the splash does not
		// forward it to MainActivity.
		launch.putExtra("tracking_id", "t1");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcher, launch).setup();
		assertNull(shadowOf(splash.get()).getNextStartedActivity()); // the launcher stays while the ad SDK starts
		// Advancing the looper clock by two seconds lets delayed posts run; the splash starts
		// MainActivity only after this.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		// getNextStartedActivity removes the intent it returns, so it is read once and kept in
		// next.
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(next.hasExtra("tracking_id"));

		// MainActivity is built from the exact intent the splash sent, so it sees the same extras
		// a device would deliver.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue((Boolean) ReflectionHelpers.getField(BannerAd.getInstance(main), "loaded")); // the list's banner
		RecyclerView list = main.findViewById(R.id.lvStoryPuzzle);
		List<String> shown = new ArrayList<String>();
		// await repeats the lambda until it returns true. Each pass advances the clock 100 ms so
		// network callbacks posted to the main thread can run, then clears and recollects the
		// texts so rows from an earlier pass are not counted.
		await(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			shown.clear();
			texts(list, shown);
			return shown.contains("Space");
		});
		assertTrue(shown.toString(), shown.contains("Animals") && shown.contains("Fruits") && shown.contains("Colours") && shown.contains("Space"));

		View decor = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; the class-level NATIVE graphics mode is
		// what makes draw produce real pixels.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File out = new File("target/screenshots/start_game.png");
		// mkdirs creates target/screenshots when it is missing, since FileOutputStream cannot
		// create parent directories.
		out.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(out)) {
			assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, os));
		}
	}

	@Test
	public void leavingTheListShowsAppExitWhoseAnswerEndsTheGame() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		// The pause, stop, restart, start, resume walk returns the splash to the foreground, and
		// on that return it starts the exit screen for a result.
		splash.pause().stop().restart().start().resume(); // the list was left with back

		Intent exit = shadowOf(splash.get()).getNextStartedActivityForResult().intent;
		assertEquals(AppExit.class.getName(), exit.getComponent().getClassName());
		ActivityController<AppExit> appExit = Robolectric.buildActivity(AppExit.class, exit).setup();
		appExit.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Robolectric does not route results between separately built activities, so the cancelled
		// result is handed to the splash by hand.
		shadowOf(splash.get()).receiveResult(exit, Activity.RESULT_CANCELED, null);
		assertTrue(appExit.get().isFinishing() && splash.get().isFinishing());

		appExit.pause().stop().destroy();
		// The storage is checked only after the exit screen is destroyed, because that is the step
		// expected to release it.
		assertFalse(ApplicationStorage.getInstance().isReady());
	}

	/**
	 * Walks the tree depth first and adds each TextView's text, parent before children, so Buttons
	 * and other TextView subclasses are collected too.
	 */
	private static void texts(View view, List<String> into) {
		if (view instanceof TextView)
			into.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), into);
	}
}
