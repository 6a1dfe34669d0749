/*
 * Base for an animated particle with a position and velocity, advanced by update and drawn onto a
 * canvas.
 */
package com.dralavel.defaults;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public abstract class Particle {
    protected PointF position;
    protected PointF velocity;

    public abstract void update(float time);

    public abstract void draw(Canvas canvas, Paint paint);

    /**
     * By default this ignores progress and just calls draw.
     */
    public void drawWithProgress(Canvas canvas, Paint paint, float progress) {
        draw(canvas, paint);
    }
}
