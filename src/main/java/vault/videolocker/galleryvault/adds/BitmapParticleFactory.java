/*
 * Supplies the particle system with a batch of 15 BitmapParticle instances. Each particle gets its
 * own random start values from create, but all of them share this factory's bitmap sequence, its
 * context and the same bounds rectangle.
 */
package vault.videolocker.galleryvault.adds;

import android.content.Context;
import android.graphics.Rect;

import com.dralavel.defaults.Particle;
import com.dralavel.defaults.ParticleFactory;
import com.dralavel.effects.BitmapSequence;

public class BitmapParticleFactory implements ParticleFactory {

    private BitmapSequence imageSource;
    private Context context;

    public BitmapParticleFactory(Context context, BitmapSequence imageSource) {
        this.imageSource = imageSource;
        this.context = context;
    }

    @Override
    public Particle[] createParticles(Rect bounds) {
        final Particle[] particles = new Particle[15];

        for (int i = 0; i < particles.length; i++) {
            particles[i] = BitmapParticle.create(context, imageSource, bounds);
        }
        return particles;
    }
}
