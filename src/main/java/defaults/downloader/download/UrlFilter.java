/*
 * A lazily created singleton decides from a link's host alone whether it falls on a fixed list of
 * blocked domains, matching the domain itself or any subdomain of it.
 */
package defaults.downloader.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Sites whose media may not be downloaded (YouTube and SoundCloud, see YoutubeTipDialog). A link
 * or page on one of these hosts, or on a subdomain of one, is blocked.
 */
public class UrlFilter {

    private static final String[] BLOCKED_HOSTS = {"youtube.com", "youtu.be", "googlevideo.com",
            "soundcloud.com", "sndcdn.com"};

    private static UrlFilter instance;

    private UrlFilter() {
    }

    public static synchronized UrlFilter getInstance() {
        if (instance == null) {
            instance = new UrlFilter();
        }
        return instance;
    }

    public boolean isBlocked(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        // A link with no host, such as a bare path or "about:blank", is never blocked.
        if (host == null) {
            return false;
        }
        // Lowercased first because the list is lowercase, so a host "Cdn.Example.com" is compared
        // as "cdn.example.com".
        host = host.toLowerCase(Locale.ENGLISH);
        for (String blocked : BLOCKED_HOSTS) {
            // The leading dot keeps a host that merely ends in the same letters, such as
            // "notexample.com" for an entry "example.com", from matching.
            if (host.equals(blocked) || host.endsWith("." + blocked)) {
                return true;
            }
        }
        return false;
    }
}
