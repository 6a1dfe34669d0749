/*
 * Particle factory that fills each request with eight BitmapSprite instances sharing one
 * BitmapSequence and the given bounds Rect.
 */
package vault.videolocker.galleryvault.adds.defautadds;

import android.content.Context;
import android.graphics.Rect;

import com.dralavel.defaults.ParticleFactory;
import com.dralavel.defaults.Particle;
import com.dralavel.effects.BitmapSequence;

public class EightSpriteBuilder implements ParticleFactory {
    private BitmapSequence effect;
    private Context appContext;

    public EightSpriteBuilder(Context context, BitmapSequence effect) {
        this.effect = effect;
        this.appContext = context.getApplicationContext();
    }

    @Override
    public Particle[] createParticles(Rect bounds) {
        // All eight hold a reference to the same bounds, so changing that Rect shifts every
        // sprite's respawn limits.
        Particle[] particles = new Particle[8];
        for (int i = 0; i < particles.length; i++) {
            particles[i] = BitmapSprite.create(effect, bounds, appContext);
        }
        return particles;
    }
}
