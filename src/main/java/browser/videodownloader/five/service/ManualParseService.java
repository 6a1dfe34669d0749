/*
 * A static service with no instances. All of its state is process-wide static collections shared
 * by the start calls and the parse callbacks. Work goes through one single-thread executor, so
 * page fetches run one at a time in the order they were started. Each result is handed to the main
 * looper, where the parser call, the parsingNames cleanup and the event post happen together.
 * shouldParseManually and isParsed answer the checks needed before startParse, and isParseable
 * reports whether a file name is still tied to a running parse.
 */
package browser.videodownloader.five.service;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import defaults.downloader.ErrorReporter;
import defaults.downloader.download.DownloadInfo;
import defaults.downloader.download.VideoSiteParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.eventbus.NamedCode;

/**
 * Finds every quality of the video on a page of a known video site. The first link found on
 * such a page starts one parse of it: the page is fetched off the main thread (with the WebView's
 * cookies), read by the site's VideoSiteParser method on the main thread, which queues each
 * quality in DownloadQueue, and NamedCode(pageUrl, 1) is posted, or NamedCode(pageUrl, 2) when
 * nothing was found. A page is parsed once until reset.
 */
public class ManualParseService {

    /**
     * Site codes for parse. Code 0 means no known site: siteOf returns it, and parse treats it as
     * nothing found.
     */
    private static final int SITE_POR = 1;
    private static final int SITE_Y = 2;
    private static final int SITE_XH = 3;
    private static final int SITE_X = 4;
    private static final int SITE_VIMEO = 5;
    private static final int SITE_YJZ = 6;
    private static final int SITE_TB8 = 7;
    private static final int SITE_SB = 8;

    /**
     * Host (or parent domain) to the parser that reads its pages.
     */
    private static final Map<String, Integer> SITES = new HashMap<>();

    static {
        // Keys are lowercase because siteOf lowercases the host first. A key matches itself and
        // any subdomain: a host such as m.<key> matches, but x<key> does not. No key is a
        // dot-suffix of another, so the HashMap's iteration order cannot change which code siteOf
        // returns.
        SITES.put("pornhub.com", SITE_POR);
        SITES.put("youporn.com", SITE_Y);
        SITES.put("xhamster.com", SITE_XH);
        SITES.put("xvideos.com", SITE_X);
        // Unlike the other keys, this one includes a subdomain, so only that host and hosts under
        // it match, not its parent domain.
        SITES.put("player.vimeo.com", SITE_VIMEO);
        SITES.put("youjizz.com", SITE_YJZ);
        SITES.put("tube8.com", SITE_TB8);
        SITES.put("spankbang.com", SITE_SB);
    }

    /**
     * Pages whose parse has started.
     */
    private static final Set<String> parsedPages = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Page URL to the file name of the link that started its parse, while the parse runs.
     */
    private static final Map<String, String> parsingNames = new ConcurrentHashMap<>();

    /**
     * With one thread, fetches never overlap. A slow page, with up to 30 s to connect plus 30 s
     * per read, delays every parse queued after it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Results are posted here so the VideoSiteParser calls, the parsingNames removal and the
     * EventBus post all run on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True when the url's host or one of its parent domains is a SITES key. A null, empty or
     * hostless url gives false.
     */
    public static boolean shouldParseManually(Context context, String pageUrl) {
        return siteOf(pageUrl) != 0;
    }

    /**
     * True from the moment a parse starts, not only after it finishes, so it also covers pages
     * still being fetched.
     */
    public static boolean isParsed(String pageUrl) {
        return parsedPages.contains(pageUrl);
    }

    /**
     * Parses the page the link was found on. The link's file name stays taken while the parse
     * runs (see isParseable).
     */
    public static void startParse(DownloadInfo info) {
        String pageUrl = info.getSourceUrl();
        // add returns false for a page already in the set, so checking and claiming the page is
        // one atomic step on the synchronized set. An empty source url is never parsed.
        if (TextUtils.isEmpty(pageUrl) || !parsedPages.add(pageUrl)) {
            return;
        }
        String fileName = info.getFileName();
        // Recorded before the work is queued, so isParseable is already true when this method
        // returns.
        parsingNames.put(pageUrl, fileName);
        // The name without its extension stands in for the page title when the page has none.
        int dot = fileName.lastIndexOf('.');
        // For example, clip.mp4 gives clip, while .mp4 (dot at index 0) and a name without a dot
        // stay whole.
        String title = dot > 0 ? fileName.substring(0, dot) : fileName;
        // The fetched url and the page url are the same here. The application context is used
        // because the work outlives any one screen.
        parseAsync(MyApplication.getApplicationContext_(), pageUrl, pageUrl, title, info.getUserAgent());
    }

    /**
     * Parses url (for example a Vimeo player page) for the page pageUrl; the found links are
     * listed under pageUrl.
     */
    public static void startManualParse(Context context, String pageUrl, String url, String title) {
        // The result of add is ignored, so unlike startParse this parses again even for a page
        // already marked. No name is recorded, so isParseable is not affected.
        parsedPages.add(pageUrl);
        // No user agent is sent, and parseAsync picks the parser from url's host, not from
        // pageUrl's.
        parseAsync(context.getApplicationContext(), pageUrl, url, title, null);
    }

    /**
     * True while a running parse was started by a link with this file name.
     */
    public static boolean isParseable(String fileName) {
        // containsValue scans every running entry. Two pages started by links with the same name
        // keep it true until both finish.
        return parsingNames.containsValue(fileName);
    }

    /**
     * Forgets every page, so each is parsed again on its next visit.
     */
    public static void reset() {
        // Parses already running still post their events and remove their own entries when they
        // finish. Only new calls see the cleared state.
        parsedPages.clear();
        parsingNames.clear();
    }

    private static void parseAsync(final Context context, final String pageUrl, final String url, final String title, final String userAgent) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, because Android forbids network I/O on the main
                // thread.
                final String content = fetch(context, url, userAgent);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null content from a failed fetch counts as nothing found, without
                        // calling a parser. pageUrl is passed so the links found are filed under
                        // the page.
                        boolean found = content != null && parse(context, siteOf(url), title, pageUrl, content);
                        // Removed whether or not anything was found, so isParseable turns false
                        // for this name once the outcome is known. parsedPages keeps the page, so
                        // it is not parsed again until reset.
                        parsingNames.remove(pageUrl);
                        EventBus.getDefault().post(new NamedCode(pageUrl, found ? 1 : 2));
                    }
                });
            }
        });
    }

    /**
     * The page text, or null when it cannot be loaded.
     */
    private static String fetch(Context context, String url, String userAgent) {
        try {
            // A new client is built for each fetch, with 30 s limits for connecting and for each
            // read, and with WebViewCookieJar supplying the cookies.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                    .readTimeout(30000L, TimeUnit.MILLISECONDS)
                    .cookieJar(new WebViewCookieJar())
                    .build();
            Request.Builder request = new Request.Builder().url(url);
            // Without a user agent, the request carries OkHttp's default User-Agent header.
            if (!TextUtils.isEmpty(userAgent)) {
                request.header("User-Agent", userAgent);
            }
            Response response = client.newCall(request.build()).execute();
            try {
                // A non-2xx status returns null, just like a failure. A successful body is read
                // whole into memory as a string.
                return response.isSuccessful() ? response.body().string() : null;
            } finally {
                // Closed in finally, so the connection is released even when reading the body
                // throws.
                response.close();
            }
        } catch (Exception e) {
            // Any exception, including an invalid url rejected by Request.Builder, is reported and
            // turned into null, which the caller treats as nothing found.
            e.printStackTrace();
            ErrorReporter.getInstance().logException(context, e);
            return null;
        }
    }

    /**
     * Each parser returns whether it found anything. The default branch covers code 0 and any
     * unknown code.
     */
    private static boolean parse(Context context, int site, String title, String pageUrl, String content) {
        switch (site) {
            case SITE_POR:
                return VideoSiteParser.parsePoR(context, title, pageUrl, content);
            case SITE_Y:
                return VideoSiteParser.parseY(context, title, pageUrl, content);
            case SITE_XH:
                return VideoSiteParser.parseXh(context, title, pageUrl, content);
            case SITE_X:
                return VideoSiteParser.parseX(context, title, pageUrl, content);
            case SITE_VIMEO:
                return VideoSiteParser.parseVimeo(context, title, pageUrl, content);
            case SITE_YJZ:
                return VideoSiteParser.parseYjz(context, title, pageUrl, content);
            case SITE_TB8:
                return VideoSiteParser.parseTb8(context, title, pageUrl, content);
            case SITE_SB:
                return VideoSiteParser.parseSB(context, title, pageUrl, content);
            default:
                return false;
        }
    }

    /**
     * The parser code for the site of url, or 0 when no parser knows it.
     */
    private static int siteOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        String host = Uri.parse(url).getHost();
        // Uri.parse gives no host for strings such as a bare path or an opaque uri.
        if (host == null) {
            return 0;
        }
        // Locale.ENGLISH keeps lowercasing the same on every device locale, for example for the
        // dotted and dotless i.
        host = host.toLowerCase(Locale.ENGLISH);
        for (Map.Entry<String, Integer> site : SITES.entrySet()) {
            if (host.equals(site.getKey()) || host.endsWith("." + site.getKey())) {
                return site.getValue();
            }
        }
        return 0;
    }
}
