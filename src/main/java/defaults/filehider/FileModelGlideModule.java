/*
 * Glide calls registerComponents at setup, and the registration sends every FileModel load to the
 * loader that FileStreamLoader.Factory builds, which yields the InputStream Glide decodes.
 */
package defaults.filehider;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Lets Glide load a FileModel (a hidden photo with its header) through FileStreamLoader. Named in
 * the manifest's meta-data, where Glide finds its modules.
 */
public class FileModelGlideModule implements GlideModule {

    /**
     * Left empty, so Glide keeps its default options.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(FileModel.class, InputStream.class, new FileStreamLoader.Factory());
    }
}
