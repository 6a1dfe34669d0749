/*
 * A particle that starts on the row at the bounds' height and shows a random frame from a
 * BitmapSequence. It drifts left, rises on an arc that slows and turns back down, and turns one
 * degree per update. update moves it through updatePosition, which respawns it at the start row
 * once it leaves the bounds, then rebuilds the matrix that draw uses.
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

public class BitmapSprite extends Particle {

    static public BitmapSprite create(BitmapSequence source, Rect bounds, Context context) {
        RandomHelper random = new RandomHelper();
        // x is nextInt(width) times 0.6 plus 20% of the width, so width 1000 and a draw of 500
        // give 300 + 200 = 500; the step length is a random value from nextFloatInRange(2, 4)
        // passed through DisplayMatrix.getdisplayDensity, then halved.
        return new BitmapSprite(
                random,
                source,
                new Point(
                        (int) (random.nextInt(bounds.width()) * 0.6 + bounds.width() * 0.2),
                        bounds.height()
                ),
                // roughly straight up, with a small random tilt
                random.nextScaledFloat(25.0f) / 25.0f * 0.1f + (float) (Math.PI / 2) - 0.05f,
                DisplayMatrix.getdisplayDensity(context, random.nextFloatInRange(2.0f, 4.0f)) / 2,
                bounds);
    }

    private BitmapSequence source;

    private float timeStep = 0;
    private Bitmap bitmap;
    private Matrix matrix;
    private float angle;
    private Rect bounds;
    private int rotation = 0;
    private final Point position2;
    private final RandomHelper random;
    private final float radius;
    private int startY;

    BitmapSprite(RandomHelper r, BitmapSequence source, Point p, float angle, float radius, Rect bounds) {
        this.random = r;
        this.position2 = p;
        this.angle = angle;
        this.radius = radius;
        this.startY = p.y;
        this.source = source;
        this.bounds = bounds;
        // loadFrame has to run here because it creates the matrix that update resets.
        loadFrame();
    }

    private void respawn(int w) {
        position2.x = (int) (random.nextInt(w) * 0.6 + w * 0.2);
        position2.y = startY;
        timeStep = 0;
        loadFrame();
        angle = random.nextScaledFloat(25.0f) / 25.0f * 0.1f + (float) (Math.PI / 2) - 0.05f;
    }

    private void updatePosition() {
        // drift left while rising along a slowing arc
        int x = (int) (position2.x - radius * 0.6);
        // The upward step is (radius·sin(angle) − 1.5·t²)·1.5, so radius 3 at angle π/2 starts at
        // 4.5 (y 1000 becomes 995), shrinks as t grows, and reverses once 1.5·t² passes 3, near t
        // 1.41, about 71 updates in.
        int y = (int) (position2.y - (radius * Math.sin(angle) - timeStep * 1.5 * timeStep) * 1.5);
        angle += random.nextFloatInRange(-25, 25) / 10000.0f;
        position2.set(x, y);
        timeStep += 0.02f;

        // The start row equals the height, which isInside rejects, so the first move must lift the
        // sprite at least one pixel or it respawns at once.
        if (!isInside(bounds.width(), bounds.height())) {
            respawn(bounds.width());
        }
    }

    private void loadFrame() {
        int index = (int) random.nextFloatInRange(0, source.getFrameCount());
        matrix = new Matrix();
        bitmap = source.getBitmap(index);
    }

    private boolean isInside(int w, int h) {
        int x = position2.x;
        int y = position2.y;
        return x >= -1 && x <= w && y >= -1 && y < h;
    }

    @Override
    public void draw(Canvas c, Paint p) {
        // A frame that came back null is picked again at draw time; the new matrix is identity, so
        // it draws at the origin until the next update.
        if (bitmap == null) {
            loadFrame();
        }
        c.drawBitmap(bitmap, matrix, p);
    }

    @Override
    public void update(float dt) {
        updatePosition();
        rotation--;
        matrix.reset();
        matrix.postRotate(rotation);
        matrix.postTranslate(position2.x, position2.y);
    }
}
