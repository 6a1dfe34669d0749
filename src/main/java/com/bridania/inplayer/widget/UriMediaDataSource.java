/*
 * Feeds a content Uri to the ijk player as random-access data through a ContentResolver stream
 * that only reads forward. The stream opens lazily on the first readAt or getSize call. A backward
 * read reopens it from the start and a forward read skips ahead, with this.position tracking the
 * stream offset after each read. close releases the stream and drops the resolver and uri.
 */
package com.bridania.inplayer.widget;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class UriMediaDataSource implements IMediaDataSource {

    private ContentResolver resolver;
    private Uri uri;
    private long position;
    private InputStream stream;
    private long size;

    public UriMediaDataSource(ContentResolver resolver, Uri uri) {
        this.uri = uri;
        this.resolver = resolver;
    }

    /**
     * Returns the count from InputStream.read, or 0 when the stream cannot be opened or read
     * throws, or -1 when skipping throws.
     */
    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        openStream();
        if (null == stream) {
            return 0;
        }
        int readCount = 0;
        // The stream cannot rewind, so it is closed and reopened at offset 0; the forward skip
        // below then covers the whole distance.
        if (position < this.position) {
            this.position = 0;
            try {
                stream.close();
            } catch (IOException e) {

            }
            stream = null;
            openStream();
        }
        // A forward seek skips the gap, in as many steps as skip takes. For example,
        // this.position 100 and position 4196 skips 4096 bytes.
        if (position > this.position) {
            try {
                long left = position - this.position, skipped;
                while (left > 0 && (skipped = stream.skip(left)) > 0) {
                    left -= skipped;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }

        }
        try {
            readCount = stream.read(buffer, offset, size);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Records the offset just past the bytes read, so the next call can tell whether it must
        // seek.
        this.position = position + readCount;
        return readCount;
    }

    @Override
    public long getSize() {
        // size is the uri's total length, read when the stream first opens (-1 when the provider
        // does not know it). It stays 0 if opening fails.
        openStream();
        return size;
    }

    @Override
    public void close() {
        if (null != stream) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        stream = null;
        resolver = null;
        uri = null;
    }

    /**
     * Does nothing while a stream is open. The length comes from a second open as an
     * AssetFileDescriptor, which try-with-resources closes at once.
     */
    private void openStream() {
        if (null == stream) {
            try {
                stream = resolver.openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (null != stream) {
                try (AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(uri, "r")) {
                    size = descriptor.getLength();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
