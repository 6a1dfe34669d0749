/*
 * A mutable data holder whose string fields start as "" rather than null, so readers get an empty
 * string for any field that was never set. The folder flag, imageId and position default to false
 * and 0.
 */
package defaults.downloader;

/**
 * One bookmark entry: its page address and title, the folder it is filed under ("" for the top
 * level) and its place in the list. A Bookmark marked as folder stands for a folder itself, with
 * the folder icon as image.
 */
public class Bookmark {
    private String url = "";
    private String title = "";
    private String folderName = "";
    private boolean folder;
    /**
     * Image id for the entry; 0 until set.
     */
    private int imageId;
    /**
     * Place in the list; the repository orders a folder's bookmarks by it, per its contract.
     */
    private int position;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isFolder() {
        return folder;
    }
}
