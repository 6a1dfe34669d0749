/*
 * Builds the array of particles for a given rectangle.
 */
package com.dralavel.defaults;

import android.graphics.Rect;

public interface ParticleFactory {
    Particle[] createParticles(Rect rect);
}
