/*
 * Builds video thumbnails for Glide by trying four sources in turn. It first asks the media store
 * for a prepared thumbnail. Next it grabs a frame with InxThumbnailGrab at a seek time based on
 * the video's duration. Then it tries Glide's own VideoBitmapDecoder, and last it uses a
 * placeholder drawable. The public class wraps the inner decoder in a FileDescriptorBitmapDecoder,
 * so the inner decoder runs only when the source supplies a file descriptor. When it is built with
 * a seek second, it skips all of this and returns whatever frame that second yields.
 */
package defaults.filehider;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;

import com.bridania.inplayer.inxgrab.InxThumbnailGrab;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;

import java.io.IOException;
import java.util.Locale;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.application.MyApplication;

public class VideoThumbnailDecoder implements ResourceDecoder<ImageVideoWrapper, Bitmap> {
    /**
     * Null when no context was given; decode then returns null.
     */
    private FileDescriptorBitmapDecoder bitmapDecoder;

    public VideoThumbnailDecoder(String path, Context context, long duration) {
        // A placeholder of -1 keeps the default drawable, because withPlaceholder ignores -1.
        this(path, context, duration, -1);
    }

    public VideoThumbnailDecoder(String path, Context context, long duration, int placeholder) {
        if (context != null)
            bitmapDecoder = new FileDescriptorBitmapDecoder(
                    new ThumbnailVideoDecoder(path, duration, context).withPlaceholder(placeholder),
                    Glide.get(context).getBitmapPool(), DecodeFormat.DEFAULT);
    }

    /**
     * The boolean only selects this overload and is never read. The default placeholder is kept
     * and duration stays 0.
     */
    public VideoThumbnailDecoder(String path, Context context, int second, boolean flag) {
        if (context != null) {
            bitmapDecoder = new FileDescriptorBitmapDecoder(
                    new ThumbnailVideoDecoder(path, second, context),
                    Glide.get(context).getBitmapPool(), DecodeFormat.DEFAULT);
        }
    }

    @Override
    public Resource<Bitmap> decode(ImageVideoWrapper source, int width, int height) throws IOException {
        ParcelFileDescriptor fd = source.getFileDescriptor();
        if(fd != null && bitmapDecoder != null) {
            return bitmapDecoder.decode(fd, width, height);
        }
        return null;
    }

    @Override
    public String getId() {
        // A fixed id shared by every instance, whatever the path or seek second.
        return "CustomVideoBitmapDecoder";
    }

    private static class ThumbnailVideoDecoder extends VideoBitmapDecoder {
        private String videoPath;
        private long duration;
        private Context appContext;
        /**
         * -1 means no fixed second, so decode uses the full fallback chain.
         */
        private int seekSecond = -1;
        private int placeholder = R.mipmap.ic_movie_thumb;

        private ThumbnailVideoDecoder(String videoPath, long duration, Context context) {
            this.videoPath = videoPath;
            this.duration = duration;
            appContext = context.getApplicationContext();
        }

        private ThumbnailVideoDecoder(String videoPath, int second, Context context) {
            this.videoPath = videoPath;
            this.seekSecond = second;
            appContext = context.getApplicationContext();
        }

        public ThumbnailVideoDecoder withPlaceholder(int placeholderResId) {
            if(placeholderResId != -1)
                placeholder = placeholderResId;
            return this;
        }

        @Override
        public Bitmap decode(ParcelFileDescriptor source, BitmapPool pool, int outWidth, int outHeight, DecodeFormat decodeFormat) {
            Bitmap bitmap;
            if(seekSecond >= 0) {
                // The larger requested side is the size hint. The frame is returned even if it is
                // null or invalid, with no fallback.
                bitmap = extractFrame(Math.max(outWidth, outHeight), seekSecond * 1000L);
                BitmapUtils.isValid(bitmap);
                return bitmap;
            }
            // An id exists only if the media store has a video row with this exact path.
            Long videoId = findVideoIdByPath(appContext, videoPath);
            if(videoId != null) {
                bitmap = getVideoThumbnail(appContext, videoId,
                        Math.max(outWidth, outHeight) < 96 ? MediaStore.Video.Thumbnails.MICRO_KIND : MediaStore.Video.Thumbnails.MINI_KIND);
            } else {
                bitmap = null;
            }
            if(BitmapUtils.isValid(bitmap)) {
                return bitmap;
            }
            // extract frame
            Bitmap frame = extractFrame(Math.max(outWidth, outHeight), computeSeekTime());
            if(BitmapUtils.isValid(frame)) {
                return frame;
            }
            // Glide's own decoder is the last attempt. If it throws without producing a frame, the
            // exception is logged and decode falls back to the placeholder below.
            Exception ex = null;
            try {
                frame = super.decode(source, pool, outWidth, outHeight, decodeFormat);
            } catch (Exception e) {
                ex = e;
            }
            // Nothing leaves decode: each throw here is caught at once and only printed.
            if(frame == null && ex != null) {
                try {
                    if (ex instanceof IOException) {
                        throw (IOException) ex;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    throw new IOException(ex);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // This also replaces a recycled frame. The placeholder is decoded from the
            // application's resources.
            if (frame == null || frame.isRecycled()) {
                frame = BitmapFactory.decodeResource(MyApplication.getApplicationContext_().getResources(), placeholder);
            }
            return frame;
        }

        /**
         * Returns null when the path is null, when setDataSource returns a negative result, or
         * when anything is thrown, errors included.
         */
        private Bitmap extractFrame(int width, long seekTime) {
            Bitmap bitmap = null;
            try {
                if(videoPath != null) {
                    InxThumbnailGrab mmr = new InxThumbnailGrab();
                    try {
                        int result = mmr.setDataSource(videoPath);
                        if(result >= 0)
                            bitmap = mmr.getFrameAtTime2(seekTime, width, 1);
                        try {
                            mmr.release();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    } catch (Throwable e) {
                        throw e;
                    }
                }
            } catch (Throwable e) {
                // ignored: no frame available
            }
            return bitmap;
        }

        /**
         * duration is in milliseconds and the result in microseconds. For example, 5 minutes is
         * 300000 ms, which is under 10*60*1000, so the seek is 60000000 (60 s). Null paths and
         * rmvb paths seek to 0.
         */
        private long computeSeekTime() {
            long timeUs = 0;
            // Lowercasing with Locale.ENGLISH makes the suffix test ignore case, so ".RMVB" also
            // matches.
            if(videoPath != null && !videoPath.toLowerCase(Locale.ENGLISH).endsWith("rmvb")) {
                if(duration < 3 * 60 * 1000L) {
                    timeUs = 0;// 0 second
                } else if(duration < 10 * 60 * 1000L) {
                    timeUs = 60000000;// 60 s
                } else if(duration < 30 * 60 * 1000L) {
                    timeUs = 300000000;// 5 m
                } else {
                    timeUs = 600000000;// 10 m
                }
            }
            return timeUs;
        }
    }

    /**
     * Queries external video rows whose DATA column equals path exactly and takes the first match.
     * Returns null if there is no row, the cursor is null or the query throws. The cursor goes to
     * CloseUtils.closeCursor in every case.
     */
    public static Long findVideoIdByPath(Context context, String path) {
        Long id = null;
        Cursor mediaCursor = null;
        try {
            mediaCursor = context.getContentResolver().query(
                    Video.Media.EXTERNAL_CONTENT_URI,
                    new String[] { BaseColumns._ID },
                    Video.Media.DATA + " = ?",
                    new String[] { path }, null);
            if (mediaCursor != null && mediaCursor.moveToFirst()) {
                int idIndex = mediaCursor.getColumnIndexOrThrow(BaseColumns._ID);
                id = mediaCursor.getLong(idIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeCursor(mediaCursor);
        }
        return id;
    }

    /**
     * Uses default decode options. Both exceptions and OutOfMemoryError lead to null.
     */
    public static Bitmap getVideoThumbnail(Context context, long id, int kind) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            return Video.Thumbnails.getThumbnail(context.getContentResolver(), id, kind, options);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }
}
