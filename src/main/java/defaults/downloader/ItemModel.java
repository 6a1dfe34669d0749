/*
 * Mutable value holder for one tile of the site grid, filled through its setters and read back
 * through its getters with no checks or conversion; every field is null or 0 until set.
 */
package defaults.downloader;

/**
 * One tile of the video-site grid: name is the site name, url its URL, textColor the text colour,
 * backgroundColor the background colour and logoResId the logo's mipmap id.
 */
public class ItemModel {
    private String name;
    private String url;
    /**
     * Colours are kept as text and never parsed here, so a malformed value only shows up where a
     * caller converts it.
     */
    private String textColor;
    private String backgroundColor;
    /**
     * Stays 0 until set, and 0 is never a valid resource id.
     */
    private int logoResId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getLogoResId() {
        return logoResId;
    }

    public void setLogoResId(int logoResId) {
        this.logoResId = logoResId;
    }
}
