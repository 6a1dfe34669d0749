/*
 * Keeps one shared set of user settings in memory, backed by a single JSON string stored under
 * "user_info" in the preferences from DownloadHelper.getPreferences. The first getInstance call
 * builds the object, and its constructor runs load, which parses that string and fills every field
 * through its setter, using defaults that mostly match the field initializers for absent keys.
 * Setters change memory only; a caller must call save with a context to persist, and save rebuilds
 * the whole JSON from the getters and replaces the stored string. load also assigns parseAbc a
 * group and saves at once when none is stored.
 */
package defaults.filehider;

import android.content.Context;
import android.text.TextUtils;

import defaults.downloader.download.DownloadHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPrefs {

    /**
     * Shared object created by the first getInstance call; it holds no context, so save needs one
     * passed in each time.
     */
    private static UserPrefs instance;
    private int downloadFinishedNumber;
    private int downloadFinishedNotSeen;
    private long lastShowFullAdTime;
    /**
     * Starts at construction time in milliseconds, but this only survives when nothing is stored,
     * because a stored blob without the key loads 0 through optLong.
     */
    private long lastRequestFullAdTime = System.currentTimeMillis();
    private boolean mute = false;
    /**
     * load passes optString results straight in, so a missing key gives an empty string here
     * rather than null.
     */
    private String fullAd = "";
    private String bigCard = "";
    private String rewardedVideo = "";
    private boolean syncToGallery = true;
    /**
     * Matches the load default of 3, so a blob missing the key keeps this value.
     */
    private int sameTimeDownloadNumber = 3;
    private int screenOrientation = 0;
    private int showRateUs;
    private int rateUsDownloadNum;
    private int language = -1;
    private long firstOpenAppTime;
    private boolean useMobileData;
    /**
     * On a fresh install load still sees this initial true when it picks the parseAbc group.
     */
    private boolean newUser = true;
    private String fileDir = "";
    private boolean useBookmark = false;
    private long reviewSoundCloud;
    private int playWithMp3player;
    private int showUpdateDialogNumber;
    private int askingTimes;
    private int checkCompetitorPackages;
    private boolean ignoreCompetitor;
    private String requestWith = "";
    private boolean enableDebug = false;
    /**
     * 0 means no group yet, as load reads a missing "parse_abc", so a fresh install and a stored
     * blob without the key are assigned one in load.
     */
    private int parseAbc = 0;
    private boolean useFalseName;

    /**
     * Loading inside the constructor means getInstance never hands out an unfilled object, and
     * construction may write storage once through save.
     */
    private UserPrefs(Context context) {
        load(context);
    }

    /**
     * Only the first call's context matters, and it is narrowed to the application context before
     * load; later calls return the same object whatever context they pass.
     */
    public static UserPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new UserPrefs(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * An empty stored string skips parsing and leaves the initializers in place. If the string is
     * not valid JSON, the JSONObject constructor throws before any setter runs, so every field
     * keeps its initial value and, in that run, parseAbc stays 0 with nothing saved.
     */
    private void load(Context context) {
        String userInfo = loadJson(context);
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                // The opt calls below do not throw on missing or mistyped keys, so this
                // constructor is the only source of the caught JSONException.
                JSONObject object = new JSONObject(userInfo);
                setEnableDebug(object.optBoolean("enable_debug"));
                setBigCard(object.optString("big_card"));
                setFullAd(object.optString("full"));
                setRewardedVideo(object.optString("rv"));
                setLastShowFullAdTime(object.optLong("last_show_full_ad_time", 0));
                setLastRequestFullAdTime(object.optLong("last_request_full_ad_time", 0));
                setDownloadFinishedNumber(object.optInt("download_finished_number", 0));
                setMute(object.optBoolean("mute", false));
                setSyncToGallery(object.optBoolean("sync_to_gallery", true));
                setSameTimeDownloadNumber(object.optInt("same_time_download_number", 3));
                setDownloadFinishedNotSeen(object.optInt("download_finished_not_seen", 0));
                setScreenOrientation(object.optInt("screen_orientation", 0));
                setShowRateUs(object.optInt("show_rate_us", 0));
                setRateUsDownloadNum(object.optInt("rate_us_download_num", 0));
                setLanguage(object.optInt("language", -1));
                setFirstOpenAppTime(object.optLong("first_open_app_time", 0));
                setUseMobileData(object.optBoolean("use_mobile_data", false));
                // new_user is read before the parseAbc check below, so the group choice uses the
                // stored value, not the initializer.
                setNewUser(object.optBoolean("new_user", true));
                setFileDir(object.optString("file_dir"));
                setUseBookmark(object.optBoolean("use_bookmark", false));
                setReviewSoundCloud(object.optLong("review_sound_cloud", 0));
                setPlayWithMp3player(object.optInt("play_with_mp3player", 0));
                setShowUpdateDialogNumber(object.optInt("show_update_dialog_number", 0));
                setAskingTimes(object.optInt("asking_times", 0));
                setCheckCompetitorPackages(object.optInt("check_competitor_packages", 0));
                setIgnoreCompetitor(object.optBoolean("ignore_competitor", false));
                setRequestWith(object.optString("request_with"));
                setUseFalseName(object.optBoolean("use_false_name", false));
                setParseAbc(object.optInt("parse_abc", 0));
                // No group stored yet: pick one by whether this is a new user and persist it
                if (parseAbc == 0) {
                    // Example: a blob saved with new_user false and no parse_abc gives parseAbc 2,
                    // and saving it means later loads keep 2 even if newUser changes afterwards.
                    parseAbc = newUser ? 1 : 2;
                    save(context);
                }
            } catch (JSONException ignored) {
                ignored.printStackTrace();
            }
        } else if (parseAbc == 0) {
            parseAbc = newUser ? 1 : 2;
            save(context);
        }
    }

    /**
     * Writes every field under the keys load reads; a new field needs both a put here and an opt
     * call in load, or it falls back to its default after a restart.
     */
    public void save(Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put("enable_debug", getEnableDebug());
            object.put("big_card", getBigCard());
            object.put("full", getFullAd());
            object.put("rv", getRewardedVideo());
            object.put("last_show_full_ad_time", getLastShowFullAdTime());
            object.put("last_request_full_ad_time", getLastRequestFullAdTime());
            object.put("download_finished_number", getDownloadFinishedNumber());
            object.put("mute", getMute());
            object.put("sync_to_gallery", getSyncToGallery());
            object.put("same_time_download_number", getSameTimeDownloadNumber());
            object.put("download_finished_not_seen", getDownloadFinishedNotSeen());
            object.put("screen_orientation", getScreenOrientation());
            object.put("show_rate_us", getShowRateUs());
            object.put("rate_us_download_num", getRateUsDownloadNum());
            object.put("language", getLanguage());
            object.put("first_open_app_time", getFirstOpenAppTime());
            object.put("use_mobile_data", getUseMobileData());
            object.put("new_user", getNewUser());
            object.put("file_dir", getFileDir());
            object.put("use_bookmark", getUseBookmark());
            object.put("review_sound_cloud", getReviewSoundCloud());
            object.put("play_with_mp3player", getPlayWithMp3player());
            object.put("show_update_dialog_number", getShowUpdateDialogNumber());
            object.put("asking_times", getAskingTimes());
            object.put("check_competitor_packages", getCheckCompetitorPackages());
            object.put("ignore_competitor", getIgnoreCompetitor());
            object.put("request_with", getRequestWith());
            object.put("use_false_name", getUseFalseName());
            object.put("parse_abc", getParseAbc());
            // storeJson runs only after every put succeeds, so on any exception the printed trace
            // is the only effect and the stored string stays as it was.
            storeJson(context, object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void storeJson(Context context, String userInfo) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later loadJson in this process already sees the new string.
        DownloadHelper.getPreferences(context).edit().putString("user_info", userInfo).apply();
    }

    private String loadJson(Context context) {
        // The empty default for an absent key is what load treats as a fresh install.
        return DownloadHelper.getPreferences(context).getString("user_info", "");
    }

    public int getDownloadFinishedNumber() {
        return downloadFinishedNumber;
    }

    public void setDownloadFinishedNumber(int downloadFinishedNumber) {
        this.downloadFinishedNumber = downloadFinishedNumber;
    }

    public long getLastShowFullAdTime() {
        return lastShowFullAdTime;
    }

    public void setLastShowFullAdTime(long lastShowFullAdTime) {
        this.lastShowFullAdTime = lastShowFullAdTime;
    }

    public long getLastRequestFullAdTime() {
        return lastRequestFullAdTime;
    }

    public void setLastRequestFullAdTime(long lastRequestFullAdTime) {
        this.lastRequestFullAdTime = lastRequestFullAdTime;
    }

    public boolean getMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public String getFullAd() {
        return fullAd;
    }

    public void setFullAd(String fullAd) {
        this.fullAd = fullAd;
    }

    public String getBigCard() {
        return bigCard;
    }

    public void setBigCard(String bigCard) {
        this.bigCard = bigCard;
    }

    public boolean getSyncToGallery() {
        return syncToGallery;
    }

    public void setSyncToGallery(boolean syncToGallery) {
        this.syncToGallery = syncToGallery;
    }

    public int getSameTimeDownloadNumber() {
        return sameTimeDownloadNumber;
    }

    /**
     * No range check; the value is kept and saved exactly as given.
     */
    public void setSameTimeDownloadNumber(int sameTimeDownloadNumber) {
        this.sameTimeDownloadNumber = sameTimeDownloadNumber;
    }

    public int getDownloadFinishedNotSeen() {
        return downloadFinishedNotSeen;
    }

    public void setDownloadFinishedNotSeen(int downloadFinishedNotSeen) {
        this.downloadFinishedNotSeen = downloadFinishedNotSeen;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public int getShowRateUs() {
        return showRateUs;
    }

    public void setShowRateUs(int showRateUs) {
        this.showRateUs = showRateUs;
    }

    public int getRateUsDownloadNum() {
        return rateUsDownloadNum;
    }

    public void setRateUsDownloadNum(int rateUsDownloadNum) {
        this.rateUsDownloadNum = rateUsDownloadNum;
    }

    public int getLanguage() {
        return language;
    }

    /**
     * -1 is both the initial value and the load default, so a stored -1 cannot be told apart from
     * a missing key.
     */
    public void setLanguage(int language) {
        this.language = language;
    }

    public long getFirstOpenAppTime() {
        return firstOpenAppTime;
    }

    public void setFirstOpenAppTime(long firstOpenAppTime) {
        this.firstOpenAppTime = firstOpenAppTime;
    }

    public boolean getUseMobileData() {
        return useMobileData;
    }

    public void setUseMobileData(boolean useMobileData) {
        this.useMobileData = useMobileData;
    }

    public boolean getNewUser() {
        return newUser;
    }

    /**
     * Changing this after a group is stored does not move parseAbc, which load only recomputes
     * while it is 0.
     */
    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public String getFileDir() {
        return fileDir;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

    public boolean getUseBookmark() {
        return useBookmark;
    }

    public void setUseBookmark(boolean useBookmark) {
        this.useBookmark = useBookmark;
    }

    public long getReviewSoundCloud() {
        return reviewSoundCloud;
    }

    public void setReviewSoundCloud(long reviewSoundCloud) {
        this.reviewSoundCloud = reviewSoundCloud;
    }

    public int getPlayWithMp3player() {
        return playWithMp3player;
    }

    public void setPlayWithMp3player(int playWithMp3player) {
        this.playWithMp3player = playWithMp3player;
    }

    public int getShowUpdateDialogNumber() {
        return showUpdateDialogNumber;
    }

    public void setShowUpdateDialogNumber(int showUpdateDialogNumber) {
        this.showUpdateDialogNumber = showUpdateDialogNumber;
    }

    public int getAskingTimes() {
        return askingTimes;
    }

    public void setAskingTimes(int askingTimes) {
        this.askingTimes = askingTimes;
    }

    public String getRewardedVideo() {
        return rewardedVideo;
    }

    public void setRewardedVideo(String rewardedVideo) {
        this.rewardedVideo = rewardedVideo;
    }

    public int getCheckCompetitorPackages() {
        return checkCompetitorPackages;
    }

    public void setCheckCompetitorPackages(int checkCompetitorPackages) {
        this.checkCompetitorPackages = checkCompetitorPackages;
    }

    public boolean getIgnoreCompetitor() {
        return ignoreCompetitor;
    }

    public void setIgnoreCompetitor(boolean ignoreCompetitor) {
        this.ignoreCompetitor = ignoreCompetitor;
    }

    public boolean getEnableDebug() {
        return enableDebug;
    }

    public void setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
    }

    public String getRequestWith() {
        return requestWith;
    }

    public void setRequestWith(String requestWith) {
        this.requestWith = requestWith;
    }

    public int getParseAbc() {
        return parseAbc;
    }

    /**
     * Setting 0 and then saving makes the next load pick a group again from newUser.
     */
    public void setParseAbc(int parseAbc) {
        this.parseAbc = parseAbc;
    }

    public boolean getUseFalseName() {
        return useFalseName;
    }

    public void setUseFalseName(boolean useFalseName) {
        this.useFalseName = useFalseName;
    }
}
