/*
 * Random number helpers backed by one Random shared across all instances.
 */
package com.dralavel.effects;

import java.util.Random;

public class RandomHelper {
    private static final Random random = new Random();

    public float nextScaledFloat(float scale) {
        return random.nextFloat() * scale;
    }

    /**
     * Bounds may come in either order, so (5, 2) gives 2 plus up to 3, in [2, 5).
     */
    public float nextFloatInRange(float lower, float upper) {
        float min = Math.min(lower, upper);
        return min + nextScaledFloat(Math.max(lower, upper) - min);
    }

    public int nextInt(int maxValue) {
        return random.nextInt(maxValue);
    }
}
