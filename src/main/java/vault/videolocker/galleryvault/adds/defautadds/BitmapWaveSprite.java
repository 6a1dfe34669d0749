/*
 * A particle that starts at a random point in the bounds and falls with a small sideways drift,
 * turning one degree per update in the opposite direction to BitmapSprite. update moves it through
 * updatePosition, which respawns it just above the top edge when it leaves, then rebuilds the
 * matrix that draw uses. Unlike BitmapSprite, respawn keeps the current frame and offsetX.
 */
package vault.videolocker.galleryvault.adds.defautadds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.dralavel.defaults.Particle;
import com.dralavel.effects.BitmapSequence;
import com.dralavel.effects.RandomHelper;

import defaults.downloader.DisplayMatrix;

public class BitmapWaveSprite extends Particle {

    static public BitmapWaveSprite create(BitmapSequence source, Rect bounds, Context context) {
        RandomHelper r = new RandomHelper();
        return new BitmapWaveSprite(
                r,
                source,
                new Point(
                        r.nextInt(bounds.width()),
                        r.nextInt(bounds.height())),
                r.nextScaledFloat(25.0f) / 25.0f * 0.1f + (float) (Math.PI / 2) - 0.05f,
                DisplayMatrix.getdisplayDensity(context, r.nextFloatInRange(2.0f, 4.0f)) / 2,
                bounds,
                context);
    }

    private BitmapSequence source;

    private Bitmap bitmap;
    private Matrix matrix;
    private float angle;
    private Rect bounds;
    /**
     * Chosen in loadFrame as a random value from 0 to 10 divided by 10, then added to x on every
     * step.
     */
    private float offsetX;
    private int rotation = 0;
    private final Point position3;
    private final RandomHelper random;
    private final float radius;
    private Context context;

    BitmapWaveSprite(RandomHelper r, BitmapSequence source, Point p, float angle, float radius, Rect bounds, Context context) {
        this.random = r;
        this.position3 = p;
        this.angle = angle;
        this.radius = radius;
        this.context = context;
        this.source = source;
        this.bounds = bounds;
        // loadFrame has to run here because it creates the matrix that update resets.
        loadFrame();
    }

    // restart at a random x just above the top edge
    private void respawn(int w) {
        position3.x = random.nextInt(w);
        // -1 is the smallest y that isInside accepts, so the respawned sprite stays inside until
        // it moves.
        position3.y = -1;
        angle = random.nextScaledFloat(25.0f) / 25.0f * 0.1f + (float) (Math.PI / 2) - 0.05f;
    }

    private void updatePosition() {
        // With radius 3, angle π/2 and offsetX 0.5, x gains about 0.5, which the int cast drops,
        // so x shifts only when the sum reaches a whole pixel, while y gains 6.
        int x = (int) (position3.x + radius * Math.cos(angle) + offsetX);
        int y = (int) (position3.y + radius * 2 * Math.sin(angle));
        angle += random.nextFloatInRange(-25, 25) / 10000.0f;
        position3.set(x, y);

        if (!isInside(bounds.width(), bounds.height())) {
            respawn(bounds.width());
        }
    }

    private void loadFrame() {
        int index = (int) random.nextFloatInRange(0, source.getFrameCount());
        matrix = new Matrix();
        bitmap = source.getBitmap(index);
        offsetX = random.nextFloatInRange(0,10)/10;
    }

    private boolean isInside(int w, int h) {
        int x = position3.x;
        int y = position3.y;
        return x >= -1 && x <= w && y >= -1 && y < h;
    }

    @Override
    public void draw(Canvas c, Paint p) {
        // A null frame is picked again at draw time, with an identity matrix and a new offsetX.
        if (bitmap == null) {
            loadFrame();
        }

        c.drawBitmap(bitmap, matrix, p);
    }

    @Override
    public void update(float dt) {
        updatePosition();
        rotation++;
        matrix.reset();
        matrix.postRotate(rotation);
        matrix.postTranslate(position3.x, position3.y);
    }
}
