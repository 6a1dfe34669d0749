/*
 * Describes one media file: its path and display name, type, size, capture time, selection flag,
 * an optional playback record, optional metadata, a sort index and a state value. When the record
 * or metadata is missing, getters return defaults instead, so position, duration and resolution
 * can be read on any file. Parcel writing and reading follow one fixed field order.
 */
package vault.videolocker.galleryvault.content;

import android.os.Parcel;
import android.os.Parcelable;

import defaults.filehider.CloseUtils;

public class MediaFileInfo implements Parcelable {
    private String path;//文件路径
    private String name;
    private int mediaType;
    public String originalPath;
    public long size;
    private long dateTaken;
    private boolean checked;
    private RecentMediaStorage.DBBean record;
    private MetadataInfo metadata;
    /**
     * Stays -1 until setSortIndex is called; FolderInfo picks the lowest index as its first file.
     */
    private int sortIndex = -1;
    private int state;

    public MediaFileInfo() {
    }

    private MediaFileInfo(Parcel in) {
        path = in.readString();
        name = in.readString();
        mediaType = in.readInt();
        dateTaken = in.readLong();
        size = in.readLong();
        // The boolean travels as one byte, 1 for true and 0 for false.
        checked = in.readByte() != 0;
        originalPath = in.readString();
        // Record and metadata may be null; readParcelable uses each class's loader to rebuild
        // them.
        record = in.readParcelable(RecentMediaStorage.DBBean.class.getClassLoader());
        metadata = in.readParcelable(MetadataInfo.class.getClassLoader());
        sortIndex = in.readInt();
        state = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(mediaType);
        dest.writeLong(dateTaken);
        dest.writeLong(size);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(originalPath);
        dest.writeParcelable(record, flags);
        dest.writeParcelable(metadata, flags);
        dest.writeInt(sortIndex);
        dest.writeInt(state);
    }

    public static final Creator<MediaFileInfo> CREATOR = new Creator<MediaFileInfo>() {
        @Override
        public MediaFileInfo createFromParcel(Parcel in) {
            return new MediaFileInfo(in);
        }

        @Override
        public MediaFileInfo[] newArray(int size) {
            return new MediaFileInfo[size];
        }
    };

    public void setRecord(RecentMediaStorage.DBBean record) {
        this.record = record;
    }

    public RecentMediaStorage.DBBean getRecord() {
        return record;
    }

    /**
     * Files without a record report position 0.
     */
    public long getRecordPosition() {
        if (record == null) {
            return 0;
        }
        return record.position;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPath() {
        return path;
    }

    /**
     * The name comes from the path only when none is set yet, so a later setPath keeps the old
     * name, and a setName before setPath wins.
     */
    public void setPath(String path) {
        this.path = path;
        if (name == null) {
            name = CloseUtils.fileNameFromPath(path);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    //视频时长
    public long getDuration() {
        // Returns 0 without metadata; metadata built with only width and height yields -1 here.
        if (metadata == null) {
            return 0;
        }
        return metadata.getDuration();
    }

    //视频的分辨率
    public String getResolution() {
        if (metadata == null) {
            return null;
        }
        // Formats as width*height, e.g. 1920*1080; returns null when no metadata is attached.
        return metadata.getWidth() + "*" + metadata.getHeight();
    }

    /**
     * Formats the value from getDuration, so a file without metadata is formatted from 0.
     */
    public String getDurationText() {
        return CloseUtils.formatDuration(getDuration());
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    //设置元数据
    public void setMetadata(MetadataInfo metadata) {
        this.metadata = metadata;
    }

    public MetadataInfo getMetadata() {
        return metadata;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

}
