package defaults.downloader;

/**
 * One tile of the video-site grid: summary is the site name, title its URL, color the text colour,
 * icon the background colour and priority the logo's mipmap id.
 */
public class ItemModel {
    private String summary;
    private String title;
    private String color;
    private String icon;
    private int priority;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
