/*
 * Decodes an image file into a Bitmap from its path, reusing the same options object on every
 * call.
 */
package defaults.downloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

class BitmapDecoder {
    private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    public Bitmap decodeBitmap(File file) {
        return BitmapFactory.decodeFile(file.getPath(), this.decodeOptions);
    }
}
