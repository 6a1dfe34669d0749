package com.bridania.inplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import vault.videolocker.galleryvault.content.RecentMediaStorage;

/**
 * Parcelable playlist entry. The field order in writeToParcel must match the read order in the
 * Parcel constructor exactly.
 */
public class VideoPlayListBean implements Parcelable {
    public String displayName;
    public long size;
    public String filePath;
    public long dateModified;
    public String mimeType;
    public RecentMediaStorage.ExInfo extraInfo;
    /**
     * -1 is the default for both indexes and survives parceling unchanged.
     */
    public int playOrder = -1;
    public int selectedIndex = -1;

    public VideoPlayListBean() {
    }

    private VideoPlayListBean(Parcel in) {
        this.displayName = in.readString();
        this.size = in.readLong();
        this.filePath = in.readString();
        this.dateModified = in.readLong();
        this.mimeType = in.readString();
        // extraInfo may be null; writeParcelable and readParcelable both handle a null entry.
        this.extraInfo = in.readParcelable(RecentMediaStorage.ExInfo.class.getClassLoader());
        this.playOrder = in.readInt();
        this.selectedIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayName);
        dest.writeLong(this.size);
        dest.writeString(this.filePath);
        dest.writeLong(this.dateModified);
        dest.writeString(this.mimeType);
        // Written after mimeType and before the two ints; any reordering here must be mirrored in
        // the constructor.
        dest.writeParcelable(this.extraInfo, flags);
        dest.writeInt(this.playOrder);
        dest.writeInt(this.selectedIndex);
    }

    public static final Creator<VideoPlayListBean> CREATOR = new Creator<VideoPlayListBean>() {
        public VideoPlayListBean createFromParcel(Parcel source) {
            return new VideoPlayListBean(source);
        }

        public VideoPlayListBean[] newArray(int size) {
            return new VideoPlayListBean[size];
        }
    };
}
