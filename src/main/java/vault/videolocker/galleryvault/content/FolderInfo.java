/*
 * Groups a folder's media files under a bucket id and name, and works out total size, a first file
 * and a count of recent files from that list when asked. The getters for total size, first file
 * and new count each call refreshStats. It recomputes all three in one pass whenever the cached
 * count differs from the list size. setSinceTime clears that cache, so the next read counts again
 * against the new threshold. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package vault.videolocker.galleryvault.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import vault.videolocker.galleryvault.R;

/**
 * 文件夹
 */
public class FolderInfo implements Parcelable {
    private int bucketId;
    public int type;
    public String name;
    private long lastModified;
    private long sinceTime;
    public ArrayList<MediaFileInfo> files;
    /**
     * -1 never equals a list size, so the first stats read always recomputes, even for an empty or
     * null list.
     */
    private int cachedCount = -1;//缓存的数量
    private long totalSize = -1;//总文件夹大小
    private MediaFileInfo firstFile;//第一个文件
    private int newCount;

    public FolderInfo(int bucketId, String name) {
        this.bucketId = bucketId;
        this.name = name;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one without the other
     * shifts every later field.
     */
    private FolderInfo(Parcel in) {
        name = in.readString();
        files = in.createTypedArrayList(MediaFileInfo.CREATOR);
        type = in.readInt();
        totalSize = in.readLong();
        cachedCount = in.readInt();
        bucketId = in.readInt();
        lastModified = in.readLong();
        firstFile = in.readParcelable(MediaFileInfo.class.getClassLoader());
        sinceTime = in.readLong();
        newCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(files);
        dest.writeInt(type);
        dest.writeLong(totalSize);
        dest.writeInt(cachedCount);
        dest.writeInt(bucketId);
        dest.writeLong(lastModified);
        dest.writeParcelable(firstFile, flags);
        dest.writeLong(sinceTime);
        dest.writeInt(newCount);
    }

    public static final Creator<FolderInfo> CREATOR = new Creator<FolderInfo>() {
        @Override
        public FolderInfo createFromParcel(Parcel in) {
            return new FolderInfo(in);
        }

        @Override
        public FolderInfo[] newArray(int size) {
            return new FolderInfo[size];
        }
    };

    /**
     * A null list counts as 0 files.
     */
    public int getFileCount() {
        if (files != null) {
            return files.size();
        }
        return 0;
    }

    public long getTotalSize() {
        refreshStats();
        return totalSize;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    //找出一个文件
    public MediaFileInfo getFirstFile() {
        refreshStats();
        return firstFile;
    }

    public long getSinceTime() {
        return sinceTime;
    }

    public void setSinceTime(long sinceTime) {
        this.sinceTime = sinceTime;
        cachedCount = -1;//重新计算
    }

    public int getNewCount() {
        refreshStats();
        return newCount;
    }

    private void refreshStats() {
        // Only the count is compared, so a change that keeps the same number of files, such as
        // replacing one item, keeps the old totals until setSinceTime resets the cache.
        if (cachedCount == getFileCount()) {
            return;
        }
        totalSize = 0;
        cachedCount = 0;
        newCount = 0;
        firstFile = null;
        ArrayList<MediaFileInfo> list = this.files;
        if (list != null) {
            for (MediaFileInfo info : list) {
                cachedCount++;
                totalSize += info.size;
                // The file with the smallest sort index wins, and ties keep the earlier one in the
                // list; files still at the default -1 come before any assigned index.
                if (firstFile == null || info.getSortIndex() < firstFile.getSortIndex()) {
                    firstFile = info;
                }
                // Counts only files strictly newer than sinceTime: with sinceTime 1000, a file
                // taken at 1000 is not counted and one taken at 1001 is.
                if (info.getDateTaken() > sinceTime) {
                    newCount++;
                }
            }
        }
    }

    /**
     * Types 2 and 4 map to their own mipmaps; every other value, including the default 0, falls to
     * img_videos.
     */
    public int getIconRes() {
        switch (type) {
            case 2:
                return R.mipmap.img_photos;
            case 4:
                return R.mipmap.img_download;
            default:
                return R.mipmap.img_videos;
        }
    }
}
