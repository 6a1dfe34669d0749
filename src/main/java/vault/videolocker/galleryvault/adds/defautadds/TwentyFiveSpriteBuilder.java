/*
 * Particle factory that fills each request with twenty-five BitmapWaveSprite instances sharing one
 * BitmapSequence and the given bounds Rect.
 */
package vault.videolocker.galleryvault.adds.defautadds;

import android.content.Context;
import android.graphics.Rect;

import com.dralavel.defaults.ParticleFactory;
import com.dralavel.defaults.Particle;
import com.dralavel.effects.BitmapSequence;

public class TwentyFiveSpriteBuilder implements ParticleFactory {
    private BitmapSequence effect;
    private Context appContext;

    public TwentyFiveSpriteBuilder(Context context, BitmapSequence effect) {
        this.effect = effect;
        this.appContext = context.getApplicationContext();
    }

    @Override
    public Particle[] createParticles(Rect bounds) {
        // All twenty-five hold a reference to the same bounds, so changing that Rect shifts every
        // sprite's respawn limits.
        Particle[] particles = new Particle[25];
        for (int i = 0; i < particles.length; i++) {
            particles[i] = BitmapWaveSprite.create(effect, bounds, appContext);
        }
        return particles;
    }
}
