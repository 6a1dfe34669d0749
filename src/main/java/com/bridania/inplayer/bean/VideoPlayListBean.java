/*
 * Carries one playlist entry (path, duration, title, playback position, MIME type, extra info and
 * two indices) across Parcel boundaries. writeToParcel writes the fields in a fixed order, and the
 * private Parcel constructor, reached through CREATOR, reads them back in that same order, so the
 * two must change together.
 */
package com.bridania.inplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import vault.videolocker.galleryvault.content.RecentMediaStorage;

public class VideoPlayListBean implements Parcelable {
    public String path;
    public long duration;
    public String title;
    public long position;
    public String mimeType;
    public RecentMediaStorage.ExInfo extraInfo;
    /**
     * sourceId and selectedIndex start at -1 only for objects built with the no-argument
     * constructor; a parcelled copy takes whatever values were written.
     */
    public int sourceId = -1;
    public int selectedIndex = -1;

    public VideoPlayListBean() {
    }

    private VideoPlayListBean(Parcel in) {
        this.path = in.readString();
        this.duration = in.readLong();
        this.title = in.readString();
        this.position = in.readLong();
        this.mimeType = in.readString();
        // The ExInfo class loader is passed so readParcelable can find that class when
        // unmarshalling.
        this.extraInfo = in.readParcelable(RecentMediaStorage.ExInfo.class.getClassLoader());
        this.sourceId = in.readInt();
        this.selectedIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeLong(this.duration);
        dest.writeString(this.title);
        dest.writeLong(this.position);
        dest.writeString(this.mimeType);
        dest.writeParcelable(this.extraInfo, flags);
        dest.writeInt(this.sourceId);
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
