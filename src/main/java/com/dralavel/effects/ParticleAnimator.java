/*
 * Runs a value animation from 0 to 1 over 1024 ms and uses its current value to update and draw a
 * fixed particle array, which the factory creates once from the clip rectangle.
 */
package com.dralavel.effects;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dralavel.defaults.ParticleFactory;
import com.dralavel.defaults.Particle;

public class ParticleAnimator extends ValueAnimator {
    private ParticleFactory particleFactory;
    private Paint paint;
    private Particle[] particles;

    public ParticleAnimator(ParticleFactory particleFactory, Rect clipRect, Paint paint) {
        this.particleFactory = particleFactory;
        setFloatValues(0.0f, 1.0f);
        setDuration(1024);
        this.paint = paint;
        this.particles = particleFactory.createParticles(clipRect);
    }

    /**
     * Does nothing until the animator has started, and each particle gets the same current
     * animated value.
     */
    public void updateParticles() {
        if (isStarted()) {
            for (Particle particle : this.particles) {
                particle.update(((Float) getAnimatedValue()).floatValue());
            }
        }
    }

    /**
     * Also skipped when not started, and the animated value is passed as progress.
     */
    public void drawParticles(Canvas canvas) {
        if (isStarted()) {
            for (Particle particle : this.particles) {
                particle.drawWithProgress(canvas, this.paint, ((Float) getAnimatedValue()).floatValue());
            }
        }
    }
}
