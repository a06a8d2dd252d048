package effects;

import android.app.Activity;

import com.plattysoft.leonids.ParticleSystem;

import word.search.puzzle.game.R;

/** The puzzle-solved effect: a burst of golden stars from the middle of the screen. */
public class EffectsManager {
	private final Activity activity;

	private EffectsManager(Activity activity) {
		this.activity = activity;
	}

	public static EffectsManager getInstance(Activity activity) {
		return new EffectsManager(activity);
	}

	public void play() {
		new ParticleSystem(activity, 150, R.drawable.ic_star_golden, 1500L).setSpeedRange(0.2f, 0.5f).setFadeOut(1000L)
				.oneShot(activity.getWindow().getDecorView(), 150);
	}
}
