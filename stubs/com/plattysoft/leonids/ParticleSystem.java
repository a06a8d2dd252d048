// Stand-in for Leonids' ParticleSystem (the library is not served): a small replacement of its own. oneShot() throws
// the drawable out of the emitter view's centre as particles over the activity's window, each at a random angle and
// a speed (dp per ms) in the given range; they fade out at the end of their life and are removed when it ends.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;
import android.view.animation.LinearInterpolator;

import java.util.Random;

public class ParticleSystem {
    private final Activity activity;
    private final int maxParticles;
    private final int drawableId;
    private final long timeToLive;
    private float speedMin, speedMax;
    private long fadeOut;

    public ParticleSystem(Activity activity, int maxParticles, int drawableId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableId = drawableId;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setSpeedRange(float min, float max) {
        speedMin = min;
        speedMax = max;
        return this;
    }

    public ParticleSystem setFadeOut(long millis) {
        fadeOut = millis;
        return this;
    }

    public void oneShot(View emitter, int numParticles) {
        // Particles are drawn in the decor view's overlay, above the whole window, whereas Leonids
        // adds a view of its own to the activity's content frame (android.R.id.content).
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        emitter.getLocationInWindow(at);
        Particles particles = new Particles(activity.getDrawable(drawableId).mutate(), Math.min(numParticles, maxParticles),
                at[0] + emitter.getWidth() / 2f, at[1] + emitter.getHeight() / 2f);
        particles.setBounds(0, 0, window.getWidth(), window.getHeight());
        ViewOverlay overlay = window.getOverlay();
        overlay.add(particles);
        ValueAnimator animator = ValueAnimator.ofFloat(0, timeToLive).setDuration(timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            particles.time = (float) a.getAnimatedValue();
            particles.invalidateSelf();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                overlay.remove(particles);
            }
        });
        animator.start();
    }

    private class Particles extends Drawable {
        private final Drawable image;
        private final float x, y;
        private final float[] dx, dy;
        private final int half;
        float time;

        Particles(Drawable image, int count, float x, float y) {
            this.image = image;
            this.x = x;
            this.y = y;
            float density = activity.getResources().getDisplayMetrics().density;
            int size = image.getIntrinsicWidth() > 0 ? image.getIntrinsicWidth() : Math.round(24 * density);
            half = size / 2;
            dx = new float[count];
            dy = new float[count];
            Random random = new Random();
            for (int i = 0; i < count; i++) {
                double angle = random.nextDouble() * 2 * Math.PI;
                float speed = (speedMin + random.nextFloat() * (speedMax - speedMin)) * density;
                dx[i] = (float) Math.cos(angle) * speed;
                dy[i] = (float) Math.sin(angle) * speed;
            }
        }

        @Override
        public void draw(Canvas canvas) {
            long left = timeToLive - (long) time;
            image.setAlpha(fadeOut > 0 && left < fadeOut ? (int) (255 * left / fadeOut) : 255);
            for (int i = 0; i < dx.length; i++) {
                int cx = Math.round(x + dx[i] * time), cy = Math.round(y + dy[i] * time);
                image.setBounds(cx - half, cy - half, cx + half, cy + half);
                image.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
