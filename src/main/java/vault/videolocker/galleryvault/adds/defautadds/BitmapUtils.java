/*
 * Bitmap helpers for scaling an in-memory bitmap and for loading a file downscaled by a power of
 * two. decodeSampledBitmap reads only the image bounds first, asks calculateInSampleSize for the
 * factor, then decodes the pixels. scaleBitmap draws the source into a new bitmap and recycles the
 * source. The allocation and decoding failures they catch come back as null.
 */
package vault.videolocker.galleryvault.adds.defautadds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

public class BitmapUtils {

    public static Bitmap scaleBitmap(Bitmap orgi, float scaleX, float scaleY) {

        // Sizes are truncated, so 101×50 at scale 0.5 gives 50×25; a zero size makes createBitmap
        // throw IllegalArgumentException in both attempts, so null is returned.
        int width = (int) (orgi.getWidth() * scaleX);
        int height = (int) (orgi.getHeight() * scaleY);

        Bitmap endBitmap = null;
        boolean memoryState = false;

        try {
            endBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (NullPointerException e) {
            e.printStackTrace();
            memoryState = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            memoryState = true;
        }
        // retry once after asking for a garbage collection
        if (endBitmap == null || memoryState == true){
            System.gc();
            System.gc();
            try {
                endBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }

        // On this path orgi is left as it was and is not recycled.
        if (endBitmap == null) {
            return null;
        }

        Canvas endCanvas = new Canvas(endBitmap);
        endCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Matrix drawMatrix = new Matrix();
        drawMatrix.postScale(scaleX, scaleY);
        Paint matrixPaint = new Paint();
        matrixPaint.setAntiAlias(true);
        matrixPaint.setFilterBitmap(true);
        endCanvas.drawBitmap(orgi, drawMatrix, matrixPaint);
        // The source is recycled, so callers must not use the bitmap they passed once a non-null
        // result comes back.
        orgi.recycle();
        return endBitmap;
    }

    public static Bitmap decodeSampledBitmap(int contentReqWidth, int contentReqHeight, String str, Bitmap.Config config) {
        Bitmap bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(str, options);
            // BitmapFactory reports -1 bounds when it can't decode the file, so this stops before
            // the full decode.
            if (options.outHeight < 0 || options.outWidth < 0) {
                return null;
            }
            // The larger requested side bounds both dimensions, so a request of 800×600 is treated
            // as 800×800.
            int reqWidth = Math.round((float) Math.max(contentReqWidth, contentReqHeight));
            options.inSampleSize = calculateInSampleSize(reqWidth, reqWidth, options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = config;
            bitmap = BitmapFactory.decodeFile(str, options);
            if (bitmap == null) {
                return null;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Doubles the factor while half of either side divided by it still exceeds its request:
     * 4000×3000 against 1000×1000 gives halves 2000 and 1500, which exceed 1000 at factor 1 but
     * give 1000 and 750 at 2, so the result is 2; a request of zero or less gives 1.
     */
    public static int calculateInSampleSize(int contentReqWidth, int contentReqHeight, int width, int height) {
        int inSample = 1;
        if (contentReqWidth <= 0 || contentReqHeight <= 0) {
            return 1;
        }
        int halfHeight = height / 2;
        int halfWidth = width / 2;
        if (height > contentReqHeight || width > contentReqWidth) {
            while (halfHeight / inSample > contentReqHeight || halfWidth / inSample > contentReqWidth) {
                inSample *= 2;
            }
        }
        return inSample;
    }
}
