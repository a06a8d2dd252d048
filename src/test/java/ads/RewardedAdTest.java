/*
 * Robolectric tests for RewardedAd's load and show path. Each test starts an Activity, initializes
 * the AppLovin SDK and idles the main looper so that posted callbacks run before the assertions.
 * Loading a unit marks it ready and reports the unit and true to its callback. Showing a unit
 * passes the unit and a reward amount to the reward callback. Loading a unit that is already ready
 * answers at once.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {

	@Test
	public void rewardOfZeroFromTheNetworkReachesTheCallbackAsTheGameAmount() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The SDK is initialized with null arguments; the idle that follows lets its posted
		// start-up work finish before any load is asked for.
		AppLovinSdk.getInstance(activity).initialize(null, null);
		shadowOf(Looper.getMainLooper()).idle();
		boolean[] loaded = {false};
		// Single-slot arrays let the lambdas write results that are read after the looper has been
		// idled.
		Object[] granted = new Object[2];

		RewardedAd.loadRewardedAd("unit-1", activity, (unit, ok) -> loaded[0] = ok);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loaded[0] && RewardedAd.isReady("unit-1"));

		RewardedAd.showRewardedAd("unit-1", (unit, reward) -> { granted[0] = unit; granted[1] = reward; });
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("unit-1", granted[0]);
		// The reward callback is expected to receive 300 as the game amount.
		assertEquals(300, granted[1]);
	}

	@Test
	public void askingForAnAdThatIsAlreadyReadyAnswersAtOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppLovinSdk.getInstance(activity).initialize(null, null);
		shadowOf(Looper.getMainLooper()).idle();
		// The load is given a null callback, so this first load passes only if it runs without
		// one.
		RewardedAd.loadRewardedAd("unit-2", activity, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(RewardedAd.isReady("unit-2"));
		String[] answer = {null};

		// The second load of the same ready unit must call back with the unit and true, without a
		// new load finishing.
		RewardedAd.loadRewardedAd("unit-2", activity, (unit, ok) -> answer[0] = unit + " " + ok);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("unit-2 true", answer[0]);
	}
}
