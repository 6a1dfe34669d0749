/*
 * Animates one rotating bitmap sprite that drifts rightwards across a rectangle with curving
 * vertical motion, and respawns it with fresh random values once it leaves. create builds an
 * instance with random start values, update advances the motion and rebuilds the transform matrix
 * each frame, and draw paints the chosen frame through that matrix. The velocity point, not
 * position, holds the drawn top-left coordinate, so update must run before draw for the matrix to
 * place the sprite.
 */
package vault.videolocker.galleryvault.adds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.dralavel.defaults.Particle;
import com.dralavel.effects.BitmapSequence;
import com.dralavel.effects.RandomHelper;

import defaults.downloader.DisplayMatrix;

public class BitmapParticle extends Particle {

    private Rect bounds;
    private BitmapSequence imageSource;
    private Bitmap bitmap;

    private int rotation;
    private float speedX;
    private float baseSpeedY;
    private float speedY;
    private float accelY;

    private RandomHelper random;
    private Matrix matrix;

    private Context context;

    /**
     * Parameter roles shift on assignment: speedY is stored as baseSpeedY, accelY as speedY and
     * accelY2 as accelY.
     */
    private BitmapParticle(Context context, PointF position,
                           final float speedX, final float speedY,
                           final float accelY, final float accelY2,
                           Rect bounds, RandomHelper random,
                           BitmapSequence imageSource) {

        this.context = context;

        this.position = position;
        this.velocity = new PointF(position.x, position.y);

        this.speedX = speedX;
        this.baseSpeedY = speedY;
        this.speedY = accelY;
        this.accelY = accelY2;

        this.bounds = bounds;
        this.random = random;
        this.imageSource = imageSource;
        rotation = random.nextInt(360);

        loadBitmap();
    }

    public static BitmapParticle create(Context context,
                                        BitmapSequence imageSource,
                                        Rect bounds) {

        final RandomHelper random = new RandomHelper();
        // Start x is the negation of a value drawn between -20 and 5, and y lies between one third
        // and 0.8 of the bounds height; the initial speedY here is positive, while reset negates
        // it.
        return new BitmapParticle(

                // start near the left edge (x)
                context, new PointF(
                -random.nextFloatInRange(-20, 5),
                random.nextFloatInRange(bounds.height() / (float) 3,
                        bounds.height() * 0.8f)),

                // move rightwards (+x)
                DisplayMatrix.getdisplayDensity(context,
                random.nextFloatInRange(2.5f, 4.0f)),

                // vertical motion (y)
                DisplayMatrix.getdisplayDensity(context,
                        random.nextFloatInRange(1.25f, 2.25f)),
                DisplayMatrix.getdisplayDensity(context,
                        random.nextFloatInRange(1.0f, 2.0f)),
                -DisplayMatrix.getdisplayDensity(context,
                        random.nextFloatInRange(0.2f, 0.4f)) *  0.5f,

                bounds, random, imageSource);
    }

    private void loadBitmap() {
        // The float draw is truncated to an int to pick a frame index.
        int selectedFrame =
                (int) random.nextFloatInRange(0, imageSource.getFrameCount());

        matrix = new Matrix();
        bitmap = imageSource.getBitmap(selectedFrame);
    }

    /**
     * Re-rolls every motion value as create does, but speedY is negative here, so the sprite
     * starts with an upward pull against baseSpeedY.
     */
    private void reset() {

        position.x = -random.nextFloatInRange(-20, 5);
        position.y =
                random.nextFloatInRange(bounds.height() * 0.3f, bounds.height() * 0.8f);

        velocity.x = position.x;
        velocity.y = position.y;

        speedX = DisplayMatrix.getdisplayDensity(context,
                random.nextFloatInRange(2.5f, 4.0f));

        baseSpeedY = DisplayMatrix.getdisplayDensity(context,
                random.nextFloatInRange(1.25f, 2.25f));

        speedY = -DisplayMatrix.getdisplayDensity(context,
                random.nextFloatInRange(1.0f, 2.0f));

        accelY = -DisplayMatrix.getdisplayDensity(context,
                random.nextFloatInRange(0.2f, 0.4f)) * 0.5f;

        rotation = random.nextInt(360);

        loadBitmap();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {

        // Reloads a frame if none is held, then draws with the matrix last built by update.
        if (bitmap == null) { loadBitmap(); }
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    private boolean isInBounds(int w, int h) {

        // position -> top-left of bitmap
        final float x = velocity.x;
        final float y = velocity.y;

        // A start x below -1, for example -3 from a draw of 3, fails this check, so that sprite is
        // reset on its first update.
        return x >= -1 && x <= w && y >= -1 && y < h;
    }

    @Override
    public void update(float deltaTime) {

        if (!isInBounds(bounds.width(), bounds.height())) { reset(); }

        // x motion
        velocity.x += speedX;

        // rotation
        rotation += (int) random.nextFloatInRange(1, 3);
        rotation %= 360;

        // y motion
        speedY += accelY;
        // With baseSpeedY 3, speedY -2 and accelY -0.4, the first frames move y by 0.6 and then
        // 0.2, after which the sprite climbs.
        velocity.y += baseSpeedY + speedY;

        matrix.reset();
        // Rotation pivots on the unscaled bitmap centre, then scaling by 1.5 is applied, and
        // translating last keeps velocity in unscaled screen coordinates.
        matrix.postRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        matrix.postScale(1.5f, 1.5f);
        matrix.postTranslate(velocity.x, velocity.y);
    }
}
