/*
 * Lets Glide read images from a FileModel. It opens the file at the model's path and skips a
 * fixed-size header before handing over the stream. Factory builds the loader, and the loader
 * creates a new fetcher for each request. The fetcher opens the stream in loadData, closes it in
 * cleanup, and reports the path as its id.
 */
package defaults.filehider;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileStreamLoader implements ModelLoader<FileModel, InputStream>, StreamModelLoader<FileModel> {
    @Override
    public DataFetcher<InputStream> getResourceFetcher(FileModel model, int width, int height) {
        return new FileStreamFetcher(model);
    }

    /**
     * The stream is opened on the first loadData call and reused by later calls. If opening fails,
     * the exception is passed on to Glide.
     */
    private static class FileStreamFetcher implements DataFetcher<InputStream> {
        private final String path;
        private InputStream stream;

        public FileStreamFetcher(FileModel model) {
            this.path = model.path;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            if (stream == null) {
                try {
                    stream = new FileInputStream(path);
                    // skip the fixed-size prefix before the image data
                    stream.skip(CloseUtils.HIDDEN_HEADER_SIZE);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
            return stream;
        }

        @Override
        public void cleanup() {
            // Closes whatever stream loadData left open.
            IoUtils.closeQuietly(stream);
        }

        @Override
        public String getId() {
            // The path is the id this data is known by.
            return path;
        }

        @Override
        public void cancel() {
        }
    }

    public static class Factory implements ModelLoaderFactory<FileModel, InputStream> {
        @Override
        public ModelLoader<FileModel, InputStream> build(Context context,
                                                      GenericLoaderFactory factories) {
            // Returns a new loader; context and factories are not used.
            return new FileStreamLoader();
        }

        @Override
        public void teardown() {

        }
    }
}
