/*
 * Pulls downloadable video streams out of fetched page text and queues each one with
 * DownloadQueue, along with a title, a duration in milliseconds and a thumbnail URL. Each public
 * parse method handles one page layout. It reads metadata through Jsoup property lookups or
 * regular expressions, cuts a JSON array or script assignment holding the stream list out of the
 * raw text, and turns quality labels into heights with DownloadInfo.parseResolution. It reports
 * the outcome as a boolean and through BrowserLogEvent and AnalyticsLogger. fetchVimeoClip runs a
 * blocking HTTP request and hands the resulting player address to ManualParseService on the UI
 * thread. The class keeps no mutable state, so the methods can be called in any order.
 */
package defaults.downloader.download;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import browser.videodownloader.five.service.ManualParseService;
import browser.videodownloader.five.service.WebViewCookieJar;

import defaults.downloader.BrowserLogEvent;
import defaults.downloader.ErrorReporter;
import defaults.downloader.AnalyticsLogger;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Stateless holder of static parsers; every method takes the Context it needs for reporting and
 * queuing, and no instance is ever used.
 */
public class VideoSiteParser {

  /**
   * Shared success and failure messages, used as the log text by the later parsers; the earlier
   * ones pass their own message strings instead.
   */
  private static final String TAG_EVENT_PARSE_LINK_SUCCESS = "parseSuccess";
  private static final String TAG_EVENT_PARSE_LINK_FAILED = "parseFailed";

  /**
   * Returns the content attribute of the first element whose property attribute equals metaName,
   * for example og:title, and returns "" when there is no match, no content attribute, or an
   * exception (which is reported first). Callers depend on the "" result to fall back to the title
   * they were given. The lookup is not limited to meta tags: any element carrying that property
   * value can match.
   */
  private static String getMetaContent(Context ctx, Document doc, String metaName) {
    try {
      Elements ele = doc.getElementsByAttributeValue("property", metaName);
      // Only the first matching element is read, so duplicate properties further down the page are
      // ignored.
      if (ele.size() > 0) {
        Element element = ele.get(0);
        if (element.hasAttr("content")) {
          return element.attr("content");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      ErrorReporter.getInstance().logException(ctx, e);
    }
    return "";
  }

  /**
   * Converts a whole number of seconds in text form to milliseconds, for example "125" gives
   * 125000. Empty text gives 0, and text that parseInt rejects, such as "12.5", is reported and
   * also gives 0.
   */
  private static int parseSecondsToMillis(Context ctx, String seconds) {
    if (TextUtils.isEmpty(seconds)) {
      return 0;
    }
    int duration = 0;
    try {
      // If parseInt throws, duration keeps its initial 0, so the catch block needs no reset.
      duration = Integer.parseInt(seconds);
      duration = duration * 1000;
    } catch (Exception e) {
      e.printStackTrace();
      ErrorReporter.getInstance().logException(ctx, e);
    }
    return duration;
  }

  /**
   * Converts clock text to milliseconds: "4:05" gives 5 + 4*60 = 245 seconds, so 245000, and
   * "1:02:03" gives 3 + 3600 + 120 = 3723 seconds, so 3723000. Any other number of colon-separated
   * parts, such as "45", gives 0. So does a part that fails parseInt, because the throw happens
   * before duration is assigned.
   */
  private static int parseClockDurationToMillis(Context ctx, String clockDuration) {
    if (TextUtils.isEmpty(clockDuration)) {
      return 0;
    }
    int duration = 0;
    try {
      String[] times = clockDuration.split(":");
      if (times.length == 2) {
        duration = Integer.parseInt(times[1]) + Integer.parseInt(times[0]) * 60;
      } else if (times.length == 3) {
        duration = Integer.parseInt(times[2]) + Integer.parseInt(times[0]) * 3600 + Integer.parseInt(times[1]) * 60;
      }
    } catch (Exception e) {
      e.printStackTrace();
      ErrorReporter.getInstance().logException(ctx, e);
    }
    // The multiplication sits outside the try so that every path, including the failure path, goes
    // through it, and 0 stays 0.
    return duration * 1000;
  }

  /**
   * Takes the duration from the video:duration property, or from og:video:duration when the first
   * gives 0, and takes the thumbnail and title from og:image and og:title, using the caller's
   * title when og:title is empty. It then queues every entry of the mediaDefinitions array that
   * has a non-empty videoUrl. Returns true when at least one entry was queued.
   */
  public static boolean parsePoR(Context ctx, String title, String currentUrl, String content) {
    BrowserLogEvent.downloaderLogEvent(ctx, "parsePoR", "parsePoR start parse");


    boolean isParsed = false;
    String snapShotThumb = "";
    String videoTitle;
    int durationMillis;
    try {
      Document document = Jsoup.parse(content);
      int duration = parseSecondsToMillis(ctx, getMetaContent(ctx, document, "video:duration"));
      // A 0 here means the property was missing, empty or not an integer, so the og-prefixed
      // variant is tried next.
      if (duration == 0) {
        try {
          duration = parseSecondsToMillis(ctx, getMetaContent(ctx, document, "og:video:duration"));
        } catch (Exception e) {
          e.printStackTrace();
          ErrorReporter.getInstance().logException(ctx, e);
          TextUtils.isEmpty("");
          Pattern.compile("\"mediaDefinitions\":(.*?),\"video_unavailable_country\":").matcher(content).find();
          BrowserLogEvent.downloaderLogEvent(ctx, "parsePoR", "parsePoR end parse");
          return false;
        }
      }
      durationMillis = duration;
      snapShotThumb = getMetaContent(ctx, document, "og:image");
      videoTitle = getMetaContent(ctx, document, "og:title");
    } catch (Exception e1) {
      videoTitle = "";
      durationMillis = 0;
    }
    if (TextUtils.isEmpty(videoTitle)) {
      videoTitle = title;
    }
    // The lazy group stops at the first ,"video_unavailable_country": after the key. For the text
    // "mediaDefinitions":[{"videoUrl":"a","quality":"720"}],"video_unavailable_country": the group
    // is [{"videoUrl":"a","quality":"720"}], which must parse as a JSON array.
    Pattern pattern = Pattern.compile("\"mediaDefinitions\":(.*?),\"video_unavailable_country\":");
    Matcher matcher = pattern.matcher(content);
    if (matcher.find()) {
      try {
        // A JSONException part way through the array ends the loop, but entries queued before it
        // stay queued and isParsed stays true.
        JSONArray jsonArray = new JSONArray(matcher.group(1));
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          String videoUrl = jsonObject.optString("videoUrl");
          if (!TextUtils.isEmpty(videoUrl)) {
            // Entries without a quality field are queued as "240" before parseResolution turns the
            // label into a height.
            String videoQuality = jsonObject.optString("quality", "240");
            DownloadQueue.getInstance().startDownloadWithOptions(ctx, videoUrl, currentUrl, videoTitle, DownloadInfo.parseResolution(videoQuality), durationMillis, snapShotThumb);
            BrowserLogEvent.downloaderLogEvent(ctx, "parsePoR", "parsePoR parse link success");
            AnalyticsLogger.logEventWithParams(ctx, "parsePoR", "PoRsuccess", "");
            isParsed = true;
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
        ErrorReporter.getInstance().logException(ctx, e);
        BrowserLogEvent.downloaderLogEvent(ctx, "parsePoR", "parsePoR parse link failed");
        AnalyticsLogger.logEventWithParams(ctx, "parsePoR", "PoRfailed", "");
      }
    } else {
      BrowserLogEvent.downloaderLogEvent(ctx, "parsePoR", "parsePoR parse link failed");
      AnalyticsLogger.logEventWithParams(ctx, "parsePoR", "PoRfailed", "");
    }
    BrowserLogEvent.downloaderLogEvent(ctx, "parsePoR", "parsePoR end parse");
    return isParsed;
  }

  /**
   * Reads the duration, thumbnail and title the same way as parsePoR. It then looks for the stream
   * array in two script assignments, the videoPlayer one first and the video one second, and
   * passes the captured array text to parseYLinks. A Jsoup failure ends the method with false
   * before any link is searched.
   */
  public static boolean parseY(Context ctx, String title, String currentUrl, String content) {

    BrowserLogEvent.downloaderLogEvent(ctx, "parseY", "parseY start parse");

    boolean isParsed = false;
    Document document;
    String videoList;
    int durationMillis = 0;
    String snapShotThumb = "";
    String videoTitle = "";
    try {
      document = Jsoup.parse(content);
      // 视频长度
      int duration = parseSecondsToMillis(ctx, getMetaContent(ctx, document, "video:duration"));
      durationMillis = duration;
    } catch (Exception e) {
      e.printStackTrace();
      ErrorReporter.getInstance().logException(ctx, e);
      TextUtils.isEmpty("");
      Pattern.compile("page_params.videoPlayer.mediaDefinition = (.*?);").matcher(content).find();
      BrowserLogEvent.downloaderLogEvent(ctx, "parseY", "parseY end parse");
      return false;
    }
    // getMetaContent already catches and reports its own errors, so this block only guards against
    // anything left over; the title fallback below covers an empty result.
    try {
      snapShotThumb = getMetaContent(ctx, document, "og:image");
      videoTitle = getMetaContent(ctx, document, "og:title");
    } catch (Exception e) {
    }
    if (TextUtils.isEmpty(videoTitle)) {
      videoTitle = title;
    }
    // The dots in the pattern are unescaped and match any character. The capture ends at the first
    // semicolon after the assignment, so the array text itself must contain no semicolon or the
    // JSON parse in parseYLinks fails.
    Pattern pattern = Pattern.compile("page_params.videoPlayer.mediaDefinition = (.*?);");
    Matcher matcher = pattern.matcher(content);
    if (matcher.find()) {
      videoList = matcher.group(1);
      boolean parseLinkSuccess = parseYLinks(ctx, videoList, currentUrl, videoTitle, durationMillis, snapShotThumb);
      if (parseLinkSuccess) {
        isParsed = true;
      }
    }
    // The second assignment is tried only when the first queued nothing, so a page holding both
    // arrays is not queued twice.
    if (!isParsed) {
      pattern = Pattern.compile("page_params.video.mediaDefinition = (.*?);");
      matcher = pattern.matcher(content);
      if (matcher.find()) {
        videoList = matcher.group(1);
        boolean parseLinkSuccess = parseYLinks(ctx, videoList, currentUrl, videoTitle, durationMillis, snapShotThumb);
        if (parseLinkSuccess) {
          isParsed = true;
        }
      }
    }
    if (!isParsed) {
      BrowserLogEvent.downloaderLogEvent(ctx, "parseY", "parseY parse link failed");
    }
    BrowserLogEvent.downloaderLogEvent(ctx, "parseY", "parseY end parse");
    return isParsed;
  }

  /**
   * Parses arrStr as a JSON array and queues each object with a non-empty videoUrl, with quality
   * defaulting to "240". Each entry without a URL is logged as a failure. Returns true if any
   * entry was queued, even when a later entry raises a JSONException and stops the loop.
   */
  private static boolean parseYLinks(Context ctx, String arrStr, String currentUrl, String title, int durationMillis, String snapshootUrl) {
    boolean isParsed = false;
    try {
      JSONArray jsonArray = new JSONArray(arrStr);
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        String videoUrl = jsonObject.optString("videoUrl");
        if (!TextUtils.isEmpty(videoUrl)) {
          String videoQuality = jsonObject.optString("quality", "240");
          DownloadQueue.getInstance().startDownloadWithOptions(ctx, videoUrl, currentUrl, title, DownloadInfo.parseResolution(videoQuality), durationMillis, snapshootUrl);
          BrowserLogEvent.downloaderLogEvent(ctx, "parseY", "parseY parse link success");
          AnalyticsLogger.logEventWithParams(ctx, "parseY", "Ysuccess", "");
          isParsed = true;
        } else {
          BrowserLogEvent.downloaderLogEvent(ctx, "parseY", "parseY parse link failed");
          AnalyticsLogger.logEventWithParams(ctx, "parseY", "Yfailed", "");
        }
      }
    } catch (JSONException e) {
      ErrorReporter.getInstance().logException(ctx, e);
      BrowserLogEvent.downloaderLogEvent(ctx, "parseY", "parseY parse link failed");
      AnalyticsLogger.logEventWithParams(ctx, "parseY", "Yfailed", "");
    }
    return isParsed;
  }

  /**
   * Reads the title and thumbnail from og properties, the duration from the first "duration":
   * value in the raw text, and the streams from the mp4 array that precedes ,"userSettings":. A
   * duration that is found but cannot be parsed ends the method with false. A duration that is
   * absent lets parsing continue with 0.
   */
  public static boolean parseXh(Context ctx, String title, String currentUrl, String content) {

    BrowserLogEvent.downloaderLogEvent(ctx, "parseXh", "parseXh start parse");

    boolean isParsed = false;
    int durationMillis = 0;
    String snapShotThumb = "";
    String videoTitle;
    try {
      Document document = Jsoup.parse(content);
      snapShotThumb = getMetaContent(ctx, document, "og:image");
      videoTitle = getMetaContent(ctx, document, "og:title");
    } catch (Exception e) {
      e.printStackTrace();
      ErrorReporter.getInstance().logException(ctx, e);
      videoTitle = "";
    }
    if (TextUtils.isEmpty(videoTitle)) {
      videoTitle = title;
    }

    // The first match anywhere in the page is used, up to the next comma: "duration":312, gives
    // 312 and then 312000 ms. A quoted or fractional value such as "312.5" makes parseInt throw.
    Pattern pattern = Pattern.compile("\"duration\":(.*?),");
    Matcher matcher = pattern.matcher(content);
    if (matcher.find()) {
      try {
        int dur = Integer.parseInt(matcher.group(1));
        durationMillis = dur * 1000;
        BrowserLogEvent.downloaderLogEvent(ctx, "parseXh", "parseXh parse length success");
      } catch (Exception e1) {
        e1.printStackTrace();
        ErrorReporter.getInstance().logException(ctx, e1);
        BrowserLogEvent.downloaderLogEvent(ctx, "parseXh", "parseXh parse length failed");
        Pattern.compile("\"mp4\":(.*?),\"userSettings\":").matcher(content).find();
        BrowserLogEvent.downloaderLogEvent(ctx, "parseXh", "parseXh end parse");
        return false;
      }
    } else {
      BrowserLogEvent.downloaderLogEvent(ctx, "parseXh", "parseXh parse length failed");
    }

    // The capture runs from the mp4 key to ,"userSettings": and so can include the closing brace
    // of an enclosing object.
    pattern = Pattern.compile("\"mp4\":(.*?),\"userSettings\":");
    matcher = pattern.matcher(content);
    if (matcher.find()) {
      try {
        String paramsJsonStr = matcher.group(1);
        // For the text "mp4":[{...}]},"userSettings": the group is [{...}]}. Dropping the single
        // trailing brace leaves [{...}], which JSONArray accepts.
        if (paramsJsonStr.endsWith("}")) {
          paramsJsonStr = paramsJsonStr.substring(0, paramsJsonStr.length() - 1);
        }
        JSONArray jsonArray = new JSONArray(paramsJsonStr);
        for (int i = 0; i < jsonArray.length(); i++) {
          // An element that is not an object ends the whole method here, returning whatever
          // isParsed already holds and skipping the remaining entries.
          try {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String videoUrl = jsonObject.optString("url");
            if (!TextUtils.isEmpty(videoUrl)) {
              // Quality defaults to "240p" here; parseResolution receives the label with its p
              // suffix.
              String videoQuality = jsonObject.optString("quality", "240p");
              DownloadQueue.getInstance().startDownloadWithOptions(ctx, videoUrl, currentUrl, videoTitle, DownloadInfo.parseResolution(videoQuality), durationMillis, snapShotThumb);
              BrowserLogEvent.downloaderLogEvent(ctx, "parseXh", "parseXh parse link success");
              AnalyticsLogger.logEventWithParams(ctx, "parseXh", "XhSuccess", "");
              isParsed = true;
            } else {
              BrowserLogEvent.downloaderLogEvent(ctx, "parseXh", "parseXh parse link failed");
              AnalyticsLogger.logEventWithParams(ctx, "parseXh", "XhFailed", "");
            }
          } catch (JSONException e1) {
            e1.printStackTrace();
            ErrorReporter.getInstance().logException(ctx, e1);
            BrowserLogEvent.downloaderLogEvent(ctx, "parseXh", "parseXh parse link failed");
            AnalyticsLogger.logEventWithParams(ctx, "parseXh", "XhFailed", "");
            BrowserLogEvent.downloaderLogEvent(ctx, "parseXh", "parseXh end parse");
            return isParsed;
          }
        }
      } catch (JSONException e1) {
        e1.printStackTrace();
        ErrorReporter.getInstance().logException(ctx, e1);
        BrowserLogEvent.downloaderLogEvent(ctx, "parseXh", "parseXh parse link failed");
        AnalyticsLogger.logEventWithParams(ctx, "parseXh", "XhFailed", "");
      }
    } else {
      BrowserLogEvent.downloaderLogEvent(ctx, "parseXh", "parseXh parse link failed");
      AnalyticsLogger.logEventWithParams(ctx, "parseXh", "XhFailed", "");
    }
    BrowserLogEvent.downloaderLogEvent(ctx, "parseXh", "parseXh end parse");
    return isParsed;
  }

  /**
   * Reads the duration from og:duration and the title and thumbnail from og properties. It then
   * looks for the setVideoUrlHigh and setVideoUrlLow script calls, queuing the high one at height
   * 480 and the low one at 240. The returned flag is set by either call, so it is true when at
   * least one of the two was queued.
   */
  public static boolean parseX(Context ctx, String title, String currentUrl, String content) {

    BrowserLogEvent.downloaderLogEvent(ctx, "parseX", "parseX start parse");

    Document document;
    int durationMillis = 0;
    String snapShotThumb = "";
    String videoTitle;
    try {
      document = Jsoup.parse(content);
      int duration = parseSecondsToMillis(ctx, getMetaContent(ctx, document, "og:duration"));
      durationMillis = duration;
    } catch (Exception e) {
      e.printStackTrace();
      ErrorReporter.getInstance().logException(ctx, e);
      TextUtils.isEmpty("");
      Pattern.compile("setVideoUrlHigh(.*?);").matcher(content).find();
      Pattern.compile("setVideoUrlLow(.*?);").matcher(content).find();
      BrowserLogEvent.downloaderLogEvent(ctx, "parseX", "parseX end parse");
      return true;
    }
    // Clearing the title on failure sends the method to the caller's title just below.
    try {
      snapShotThumb = getMetaContent(ctx, document, "og:image");
      videoTitle = getMetaContent(ctx, document, "og:title");
    } catch (Exception e) {
      videoTitle = "";
    }
    if (TextUtils.isEmpty(videoTitle)) {
      videoTitle = title;
    }
    Matcher matcher = Pattern.compile("setVideoUrlHigh(.*?);").matcher(content);
    boolean parseHqSuccess = false;
    if (matcher.find()) {
      String videoUrl = matcher.group(1);
      // The capture includes the parentheses and quotes, for example ('u'), and substring(2,
      // length - 2) reduces it to u. A capture shorter than four characters makes substring throw,
      // and nothing in this method catches that.
      if (!TextUtils.isEmpty(videoUrl)) {
        // Strip the surrounding "('" and "')" of the script call argument
        DownloadQueue.getInstance().startDownloadWithOptions(ctx, videoUrl.substring(2, videoUrl.length() - 2), currentUrl, videoTitle, 480, durationMillis, snapShotThumb);
        BrowserLogEvent.downloaderLogEvent(ctx, "parseX", "parseX parse high success");
        AnalyticsLogger.logEventWithParams(ctx, "parseX", "Xsuccess", "");
        parseHqSuccess = true;
      } else {
        BrowserLogEvent.downloaderLogEvent(ctx, "parseX", "parseX parse high failed");
        AnalyticsLogger.logEventWithParams(ctx, "parseX", "Xfailed", "");
      }
    } else {
      BrowserLogEvent.downloaderLogEvent(ctx, "parseX", "parseX parse high failed");
      AnalyticsLogger.logEventWithParams(ctx, "parseX", "Xfailed", "");
    }

    // Runs even when the high-quality call succeeded, so a page that has both calls queues two
    // downloads.
    matcher = Pattern.compile("setVideoUrlLow(.*?);").matcher(content);
    if (matcher.find()) {
      String videoUrl = matcher.group(1);
      if (!TextUtils.isEmpty(videoUrl)) {
        DownloadQueue.getInstance().startDownloadWithOptions(ctx, videoUrl.substring(2, videoUrl.length() - 2), currentUrl, videoTitle, 240, durationMillis, snapShotThumb);
        BrowserLogEvent.downloaderLogEvent(ctx, "parseX", "parseX parse low success");
        AnalyticsLogger.logEventWithParams(ctx, "parseX", "Xsuccess", "");
        // The same flag as the high branch, so success of the low call alone is enough for a true
        // result.
        parseHqSuccess = true;
      } else {
        BrowserLogEvent.downloaderLogEvent(ctx, "parseX", "parseX parse low failed");
        AnalyticsLogger.logEventWithParams(ctx, "parseX", "Xfailed", "");
      }
    } else {
      BrowserLogEvent.downloaderLogEvent(ctx, "parseX", "parseX parse low failed");
      AnalyticsLogger.logEventWithParams(ctx, "parseX", "Xfailed", "");
    }
    BrowserLogEvent.downloaderLogEvent(ctx, "parseX", "parseX end parse");
    return parseHqSuccess;
  }

  /**
   * Extracts values from the raw text by key order. It reads the duration between "duration": and
   * ,"thumbs":, the thumbnail object up to ,"owner":, the title up to ,"share_url": and the
   * progressive stream array up to ,"lang":. If either the duration or the thumbs match is
   * missing, the method returns false without queuing anything. Otherwise the result is true when
   * at least one progressive entry with a URL was queued.
   */
  public static boolean parseVimeo(Context ctx, String title, String currentUrl, String content) {
    Pattern pattern = Pattern.compile("\"duration\":(.*?),\"thumbs\":");
    Matcher matcher = pattern.matcher(content);

    if (matcher.find()) {
      int durationMillis = 0;
      try {
        // A duration that is not a plain integer leaves durationMillis at 0 and parsing continues,
        // unlike parseXh, which stops.
        int duration = Integer.parseInt(matcher.group(1));
        durationMillis = duration * 1000;
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Stays null when the thumbs text is not valid JSON, and that null is passed on to the
      // queue.
      String snapShotThumb = null;
      pattern = Pattern.compile("\"thumbs\":(.*?),\"owner\":");
      matcher = pattern.matcher(content);
      if (matcher.find()) {
        String thumbStr = matcher.group(1);
        try {
          JSONObject jsonObject = new JSONObject(thumbStr);
          // Thumbnail keys are tried in a fixed order: base, then 1280, 960 and 640. When none is
          // present the thumbnail is an empty string.
          if (jsonObject.has("base")) {
            snapShotThumb = jsonObject.optString("base");
          } else if (jsonObject.has("1280")) {
            snapShotThumb = jsonObject.optString("1280");
          } else if (jsonObject.has("960")) {
            snapShotThumb = jsonObject.optString("960");
          } else if (jsonObject.has("640")) {
            snapShotThumb = jsonObject.optString("640");
          } else {
            snapShotThumb = "";
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        String realTitle = "";
        pattern = Pattern.compile("\"title\":(.*?),\"share_url\":");
        matcher = pattern.matcher(content);
        if (matcher.find()) {
          try {
            // JSONTokener reads the captured text as one JSON value, so a quoted title with
            // escapes, such as "A \"b\"", becomes A "b".
            realTitle = new JSONTokener(matcher.group(1)).nextValue().toString();
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        if (TextUtils.isEmpty(realTitle)) {
          realTitle = title;
        }

        pattern = Pattern.compile("\"progressive\":(.*?),\"lang\":");
        matcher = pattern.matcher(content);
        boolean parseLinkSuccess = false;
        if (matcher.find()) {
          // On the home page the existing queue entries for this page URL are cleared first, so
          // that the links found now replace them.
          if (currentUrl.contains("://vimeo.com/home")) {
            DownloadQueue.getInstance().clearEntries(currentUrl, true);
          }
          String arrStr = matcher.group(1);
          try {
            JSONArray jsonArray = new JSONArray(arrStr);
            for (int i = 0; i < jsonArray.length(); i++) {
              JSONObject jsonObject = jsonArray.getJSONObject(i);
              String videoUrl = jsonObject.optString("url");
              if (!TextUtils.isEmpty(videoUrl)) {
                String videoQuality = jsonObject.optString("quality", "240p");
                // Quality defaults to "240p" when an entry has none.
                DownloadQueue.getInstance().startDownloadWithOptions(ctx, videoUrl, currentUrl, realTitle, DownloadInfo.parseResolution(videoQuality), durationMillis, snapShotThumb);
                parseLinkSuccess = true;
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.getInstance().logException(ctx, e);
          }
        }
        BrowserLogEvent.downloaderLogEvent(ctx, "parseVimeo", parseLinkSuccess ? TAG_EVENT_PARSE_LINK_SUCCESS : TAG_EVENT_PARSE_LINK_FAILED);
        AnalyticsLogger.logEventWithParams(ctx, "parseVimeo", parseLinkSuccess ? "vimeoSuccess" : "vimeoFailed", "");
        return parseLinkSuccess;
      }
      Pattern.compile("\"title\":(.*?),\"share_url\":").matcher(content).find();
      TextUtils.isEmpty(null);
      Pattern.compile("\"progressive\":(.*?),\"lang\":").matcher(content).find();
      BrowserLogEvent.downloaderLogEvent(ctx, "parseVimeo", TAG_EVENT_PARSE_LINK_FAILED);
      AnalyticsLogger.logEventWithParams(ctx, "parseVimeo", "vimeoFailed", "");
      return false;
    } else {
      Pattern.compile("\"thumbs\":(.*?),\"owner\":").matcher(content).find();
      Pattern.compile("\"title\":(.*?),\"share_url\":").matcher(content).find();
      TextUtils.isEmpty(null);
      Pattern.compile("\"progressive\":(.*?),\"lang\":").matcher(content).find();
      BrowserLogEvent.downloaderLogEvent(ctx, "parseVimeo", TAG_EVENT_PARSE_LINK_FAILED);
      AnalyticsLogger.logEventWithParams(ctx, "parseVimeo", "vimeoFailed", "");
      return false;
    }
  }

  /**
   * Performs a synchronous OkHttp request with 30-second connect and read timeouts and cookies
   * supplied by WebViewCookieJar. Because call.execute blocks, this must run off the main thread.
   * A successful body must be a JSON object with a clip_id string, otherwise getString throws and
   * the error is reported. When the id is non-empty, ManualParseService is started on the UI
   * thread with the player address built from that id.
   */
  public static void fetchVimeoClip(final Activity ctx, String urlStr, final String pageUrl, final String title) {
    try {
      OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
      clientBuilder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
      clientBuilder.readTimeout(30000L, TimeUnit.MILLISECONDS);
      clientBuilder.cookieJar(new WebViewCookieJar());
      clientBuilder.retryOnConnectionFailure(true);
      OkHttpClient client = clientBuilder.build();
      Request.Builder reqBuilder = new Request.Builder().url(urlStr);
      Request request = reqBuilder.build();
      Call call = client.newCall(request);
      Response response = call.execute();
      if (response.isSuccessful()) {
        ResponseBody body = response.body();
        // ResponseBody.string reads the whole body and closes it, which is why only the failure
        // branch closes the response explicitly.
        String bodyStr = body.string();
        JSONObject jsonObject = new JSONObject(bodyStr);
        final String clipId = jsonObject.getString("clip_id");
        if (!TextUtils.isEmpty(clipId)) {
          // The service is started through runOnUiThread because this method runs on a worker
          // thread, while the Activity is the only Context available here.
          ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              String urlString = "https://player.vimeo.com/video/" + clipId;
              ManualParseService.startManualParse(ctx, pageUrl, urlString, title);
            }
          });
        }
      } else {
        response.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
      ErrorReporter.getInstance().logException(ctx, e);
    }
  }

  /**
   * Expects content to be a JSON document rather than HTML. It needs the duration (in seconds),
   * poster_url, title and qualities fields, and any one of them missing throws and ends the
   * method. Existing queue entries for url are cleared before queuing. Exceptions are only printed
   * here, not sent to ErrorReporter.
   */
  public static boolean parseDaily(Context ctx, String title, String url, String content) {
    boolean isParsed = false;
    try {
      JSONObject jsonObject = new JSONObject(content);
      // For example, a duration of 95 becomes 95000 ms; getInt throws if the field is absent or
      // not numeric.
      int duration = jsonObject.getInt("duration") * 1000;
      String snapshot = jsonObject.getString("poster_url");
      String videoTitle = jsonObject.getString("title");
      if (TextUtils.isEmpty(videoTitle)) {
        videoTitle = title;
      }
      DownloadQueue.getInstance().clearEntries(url, true);
      JSONObject qualities = jsonObject.getJSONObject("qualities");
      // Quality keys map to queue heights: 144 becomes 160, 240, 380 becomes 360, 480, 720 and
      // 1080. Only entries whose type is video/mp4 are queued.
      if (qualities.has("144")) {

        JSONArray mp4Arr = qualities.getJSONArray("144");
        for (int i = 0; i < mp4Arr.length(); i++) {
          if (mp4Arr.getJSONObject(i).getString("type").equals("video/mp4")) {
            DownloadQueue.getInstance().startDownloadWithOptions(ctx, mp4Arr.getJSONObject(i).getString("url"), url, videoTitle, 160, duration, snapshot);
            isParsed = true;
          }
        }
      }
      if (qualities.has("240")) {

        JSONArray mp4Arr = qualities.getJSONArray("240");
        for (int i = 0; i < mp4Arr.length(); i++) {
          if (mp4Arr.getJSONObject(i).getString("type").equals("video/mp4")) {
            DownloadQueue.getInstance().startDownloadWithOptions(ctx, mp4Arr.getJSONObject(i).getString("url"), url, videoTitle, 240, duration, snapshot);
            isParsed = true;
          }
        }
      }
      // The key 380 is queued as height 360, not 380.
      if (qualities.has("380")) {

        JSONArray mp4Arr = qualities.getJSONArray("380");
        for (int i = 0; i < mp4Arr.length(); i++) {
          if (mp4Arr.getJSONObject(i).getString("type").equals("video/mp4")) {
            DownloadQueue.getInstance().startDownloadWithOptions(ctx, mp4Arr.getJSONObject(i).getString("url"), url, videoTitle, 360, duration, snapshot);
            isParsed = true;
          }
        }
      }
      if (qualities.has("480")) {
        JSONArray mp4Arr = qualities.getJSONArray("480");
        for (int i = 0; i < mp4Arr.length(); i++) {
          if (mp4Arr.getJSONObject(i).getString("type").equals("video/mp4")) {
            DownloadQueue.getInstance().startDownloadWithOptions(ctx, mp4Arr.getJSONObject(i).getString("url"), url, videoTitle, 480, duration, snapshot);
            isParsed = true;
          }
        }
      }
      if (qualities.has("720")) {

        JSONArray mp4Arr = qualities.getJSONArray("720");
        for (int i = 0; i < mp4Arr.length(); i++) {
          if (mp4Arr.getJSONObject(i).getString("type").equals("video/mp4")) {
            DownloadQueue.getInstance().startDownloadWithOptions(ctx, mp4Arr.getJSONObject(i).getString("url"), url, videoTitle, 720, duration, snapshot);
            isParsed = true;
          }
        }
      }
      if (qualities.has("1080")) {

        JSONArray mp4Arr = qualities.getJSONArray("1080");
        for (int i = 0; i < mp4Arr.length(); i++) {
          if (mp4Arr.getJSONObject(i).getString("type").equals("video/mp4")) {
            DownloadQueue.getInstance().startDownloadWithOptions(ctx, mp4Arr.getJSONObject(i).getString("url"), url, videoTitle, 1080, duration, snapshot);
            isParsed = true;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    BrowserLogEvent.downloaderLogEvent(ctx, "parseDaily", isParsed ? TAG_EVENT_PARSE_LINK_SUCCESS : TAG_EVENT_PARSE_LINK_FAILED);
    AnalyticsLogger.logEventWithParams(ctx, "parseDaily", isParsed ? "dailySuccess" : "dailyFailed", "");
    return isParsed;
  }

  /**
   * Queues every source element that has a src attribute and sits anywhere inside a video element,
   * using og properties for the title and thumbnail and a duration of 0. Quality comes from the
   * label attribute, then from the second attribute name checked, and otherwise defaults to 240.
   * Returns true if at least one source was queued.
   */
  public static boolean parseLL(Context ctx, String title, String currentUrl, String content) {
    boolean isParsed = false;
    try {
      Document doc = Jsoup.parse(content);
      String snapshoot = getMetaContent(ctx, doc, "og:image");
      String realTitle = getMetaContent(ctx, doc, "og:title");
      if (TextUtils.isEmpty(realTitle)) {
        realTitle = title;
      }

      // The selector matches all descendants of video elements, not just direct children, so the
      // tag check below filters out everything but source.
      Elements allEles = doc.select("video *");
      for (Element ele : allEles) {
        if (ele.tagName().equals("source") && ele.hasAttr("src")) {
          String label = "";
          int videoQuality = 240;
          if (ele.hasAttr("label")) {
            label = ele.attr("label");
            videoQuality = DownloadInfo.parseResolution(label);
          } else if (ele.hasAttr("default label")) {
            label = ele.attr("default label");
            videoQuality = DownloadInfo.parseResolution(label);
          }
          // The src value is passed on as written; with no base URI given to Jsoup.parse, relative
          // paths are not resolved.
          DownloadQueue.getInstance().startDownloadWithOptions(ctx, ele.attr("src"), currentUrl, realTitle, videoQuality, 0, snapshoot);
          isParsed = true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      ErrorReporter.getInstance().logException(ctx, e);
    }
    BrowserLogEvent.downloaderLogEvent(ctx, "parseLL", isParsed ? TAG_EVENT_PARSE_LINK_SUCCESS : TAG_EVENT_PARSE_LINK_FAILED);
    AnalyticsLogger.logEventWithParams(ctx, "parseLL", isParsed ? "LLsuccess" : "LLfailed", "");
    return isParsed;
  }

  /**
   * Takes the title from og:title, the poster from a posterImage script value, and the streams
   * from the encodings array assignment. Filenames missing a scheme are given one through
   * ensureHttpScheme. Every entry is queued with a duration of 0.
   */
  public static boolean parseYjz(Context ctx, String title, String currentUrl, String content) {
    boolean isParsed = false;
    try {
      Document doc = Jsoup.parse(content);
      String realTitle = getMetaContent(ctx, doc, "og:title");
      if (TextUtils.isEmpty(realTitle)) {
        realTitle = title;
      }
      String snapshootUrl = "";
      Pattern pattern = Pattern.compile("posterImage: '(.*?)',");
      Matcher matcher = pattern.matcher(content);
      if (matcher.find()) {
        snapshootUrl = ensureHttpScheme(matcher.group(1));
      }
      String videoList;
      // The capture ends at the first semicolon after the assignment, so the JSON array must not
      // contain one.
      pattern = Pattern.compile("var encodings = (.*?);");
      matcher = pattern.matcher(content);
      if (matcher.find()) {
        videoList = matcher.group(1);
        JSONArray jsonArray = new JSONArray(videoList);
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          int videoQuality = DownloadInfo.parseResolution(jsonObject.optString("quality"));
          String videoUrl = ensureHttpScheme(jsonObject.optString("filename"));
          // HLS playlist entries are skipped, so only direct files are queued.
          if (videoUrl.contains(".m3u8")) {
            continue;
          }
          if (!TextUtils.isEmpty(videoUrl)) {
            DownloadQueue.getInstance().startDownloadWithOptions(ctx, videoUrl, currentUrl, realTitle, videoQuality, 0, snapshootUrl);
            isParsed = true;
          }
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
      ErrorReporter.getInstance().logException(ctx, e);
    }
    BrowserLogEvent.downloaderLogEvent(ctx, "parseYjz", isParsed ? TAG_EVENT_PARSE_LINK_SUCCESS : TAG_EVENT_PARSE_LINK_FAILED);
    AnalyticsLogger.logEventWithParams(ctx, "parseYjz", isParsed ? "YjzSuccess" : "YjzFailed", "");
    return isParsed;
  }

  /**
   * Reads the title, thumbnail and duration from page properties, then queues each mediaDefinition
   * entry with a non-empty videoUrl. The quality is passed to parseResolution with no default, so
   * a missing quality arrives there as "". A JSON error ends the loop but keeps earlier downloads
   * queued.
   */
  public static boolean parseTb8(Context ctx, String title, String currentUrl, String content) {
    boolean isParsed = false;
    try {
      Document doc = Jsoup.parse(content);
      String realTitle = getMetaContent(ctx, doc, "og:title");
      if (TextUtils.isEmpty(realTitle)) {
        realTitle = title;
      }
      String snapshoot = getMetaContent(ctx, doc, "og:image");
      int durationMillis = parseSecondsToMillis(ctx, getMetaContent(ctx, doc, "video:duration"));

      String videoList;
      Pattern pattern = Pattern.compile("\"mediaDefinition\":(.*?),\"language\":");
      Matcher matcher = pattern.matcher(content);
      if (matcher.find()) {
        videoList = matcher.group(1);
        JSONArray jsonArray = new JSONArray(videoList);
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          int videoQuality = DownloadInfo.parseResolution(jsonObject.optString("quality"));
          String videoUrl = jsonObject.optString("videoUrl");
          if (!TextUtils.isEmpty(videoUrl)) {
            DownloadQueue.getInstance().startDownloadWithOptions(ctx, videoUrl, currentUrl, realTitle, videoQuality, durationMillis, snapshoot);
            isParsed = true;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      ErrorReporter.getInstance().logException(ctx, e);
    }
    BrowserLogEvent.downloaderLogEvent(ctx, "parseTb8", isParsed ? TAG_EVENT_PARSE_LINK_SUCCESS : TAG_EVENT_PARSE_LINK_FAILED);
    AnalyticsLogger.logEventWithParams(ctx, "parseTb8", isParsed ? "tu8success" : "tu8failed", "");
    return isParsed;
  }

  /**
   * Takes the title and thumbnail from og properties. It walks the element tree container, then
   * video, then the first left, user_top and right_side classes, to find the clock-style length.
   * It then reads six stream_url script variables and queues each non-empty one at a fixed height
   * from 240 up to 2160.
   */
  public static boolean parseSB(Context ctx, String title, String currentUrl, String content) {
    String snapShotThumb = "";
    String videoTags = "";
    int duration = 0;

    boolean isParsed = false;
    try {
      Document document = Jsoup.parse(content);
      String realTitle = getMetaContent(ctx, document, "og:title");
      if (TextUtils.isEmpty(realTitle)) {
        realTitle = title;
      }

      snapShotThumb = getMetaContent(ctx, document, "og:image");
      snapShotThumb = ensureHttpScheme(snapShotThumb);
      // If either id is absent, getElementById returns null and the next call throws. The catch
      // then reports failure before any stream is queued.
      Element container = document.getElementById("container");
      Element videoContainer = container.getElementById("video");
      Elements leftList = videoContainer.getElementsByClass("left");
      if (leftList != null && leftList.size() > 0) {
        Element leftKid = leftList.get(0);
        Elements kids = leftKid.getElementsByClass("user_top");
        if (kids != null && kids.size() > 0) {
          Element kid = kids.get(0);
          Elements rightSideList = kid.getElementsByClass("right_side");
          if (rightSideList != null && rightSideList.size() > 0) {
            Element rightSide = rightSideList.get(0);
            Elements rightSideKids = rightSide.children();
            // The length is the first child whose markup contains a colon
            for (Element rightSideKid : rightSideKids) {
              String text = rightSideKid.html();
              if (!TextUtils.isEmpty(text) && text.contains(":")) {
                videoTags = text;
                break;
              }
            }
          }
        }
      }

      // When no child contained a colon, videoTags stays "" and the duration is 0.
      duration = parseClockDurationToMillis(ctx, videoTags);
      // Each pattern requires exactly two spaces before the equals sign and a single-quoted value;
      // any other spacing does not match and that quality is skipped.
      Pattern pattern = Pattern.compile("stream_url_240p  = '(.*?)';");
      Matcher matcher = pattern.matcher(content);
      String videoList;
      if (matcher.find()) {
        videoList = matcher.group(1);
        if (!TextUtils.isEmpty(videoList)) {
          DownloadQueue.getInstance().startDownloadWithOptions(ctx, videoList, currentUrl, realTitle, 240, duration, snapShotThumb);
          isParsed = true;
        }
      }
      pattern = Pattern.compile("stream_url_320p  = '(.*?)';");
      matcher = pattern.matcher(content);
      if (matcher.find()) {
        videoList = matcher.group(1);
        if (!TextUtils.isEmpty(videoList)) {
          DownloadQueue.getInstance().startDownloadWithOptions(ctx, videoList, currentUrl, realTitle, 320, duration, snapShotThumb);
          isParsed = true;
        }
      }
      pattern = Pattern.compile("stream_url_480p  = '(.*?)';");
      matcher = pattern.matcher(content);
      if (matcher.find()) {
        videoList = matcher.group(1);
        if (!TextUtils.isEmpty(videoList)) {
          DownloadQueue.getInstance().startDownloadWithOptions(ctx, videoList, currentUrl, realTitle, 480, duration, snapShotThumb);
          isParsed = true;
        }
      }
      pattern = Pattern.compile("stream_url_720p  = '(.*?)';");
      matcher = pattern.matcher(content);
      if (matcher.find()) {
        videoList = matcher.group(1);
        if (!TextUtils.isEmpty(videoList)) {
          DownloadQueue.getInstance().startDownloadWithOptions(ctx, videoList, currentUrl, realTitle, 720, duration, snapShotThumb);
          isParsed = true;
        }
      }
      pattern = Pattern.compile("stream_url_1080p  = '(.*?)';");
      matcher = pattern.matcher(content);
      if (matcher.find()) {
        videoList = matcher.group(1);
        if (!TextUtils.isEmpty(videoList)) {
          DownloadQueue.getInstance().startDownloadWithOptions(ctx, videoList, currentUrl, realTitle, 1080, duration, snapShotThumb);
          isParsed = true;
        }
      }
      // The 4k variable is queued as height 2160.
      pattern = Pattern.compile("stream_url_4k  = '(.*?)';");
      matcher = pattern.matcher(content);
      if (matcher.find()) {
        videoList = matcher.group(1);
        if (!TextUtils.isEmpty(videoList)) {
          DownloadQueue.getInstance().startDownloadWithOptions(ctx, videoList, currentUrl, realTitle, 2160, duration, snapShotThumb);
          isParsed = true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      ErrorReporter.getInstance().logException(ctx, e);
      // Any exception marks the whole page as failed, even if a stream was already queued before
      // it.
      isParsed = false;
    }
    BrowserLogEvent.downloaderLogEvent(ctx, "parseSB", isParsed ? TAG_EVENT_PARSE_LINK_SUCCESS : TAG_EVENT_PARSE_LINK_FAILED);
    AnalyticsLogger.logEventWithParams(ctx, "parseSB", isParsed ? "SBsuccess" : "SBfailed", "");
    return isParsed;
  }

  private static String ensureHttpScheme(String url) {
    if (TextUtils.isEmpty(url)) {
      return "";
    }
    if (!url.startsWith("http")) {
      url = "http:" + url;
    }
    return url;
  }

}
