/*
 * Maps animation progress through a damped cosine, 1 - e^(-t/decay)·cos(frequency·t), starting at
 * 0 and settling toward 1 with oscillation.
 */
package app.dialogs;

import android.view.animation.Interpolator;

public class DampedCosineInterpolator implements Interpolator {
	private double decay = 1.0;
	private double frequency = 0.0;

	public DampedCosineInterpolator(double decay, double frequency) {
		this.decay = decay;
		this.frequency = frequency;
	}

	@Override
	public float getInterpolation(float time) {
		return(float) (-1 * Math.pow(Math.E, -time / decay) * Math.cos(frequency * time) + 1);
	}

}
