/*
 * Wraps the FileDownloader OkHttp3 connection creator so callers pass an OkHttpClient.Builder,
 * from which the parent creator takes its client settings.
 */
package browser.videodownloader.app;

import cn.dreamtobe.filedownloader.OkHttp3Connection;

import okhttp3.OkHttpClient;

/**
 * FileDownloader connections over OkHttp, built from the given client settings.
 */
public final class OkHttpConnectionCreator {

    public static class Builder extends OkHttp3Connection.Creator {
        public Builder(OkHttpClient.Builder client) {
            super(client);
        }
    }
}
