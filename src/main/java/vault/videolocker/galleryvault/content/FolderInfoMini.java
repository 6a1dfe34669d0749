/*
 * Holds a fixed copy of a folder's bucket id, type, name and modification time, without its file
 * list or derived stats, so it can be parcelled on its own. The Parcel constructor reads the
 * fields in the same order that writeToParcel writes them.
 */
package vault.videolocker.galleryvault.content;

import android.os.Parcel;
import android.os.Parcelable;

public class FolderInfoMini implements Parcelable {

    public final int bucketId;
    public final int type;
    public final String name;
    public final long lastModified;

    /**
     * Values are copied once here, so later changes to the source FolderInfo do not reach this
     * object.
     */
    public FolderInfoMini(FolderInfo in) {
        this.bucketId = in.getBucketId();
        this.name = in.name;
        this.type = in.type;
        this.lastModified = in.getLastModified();
    }

    private FolderInfoMini(Parcel in) {
        name = in.readString();
        type = in.readInt();
        bucketId = in.readInt();
        lastModified = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(bucketId);
        dest.writeLong(lastModified);
    }

    public static final Creator<FolderInfoMini> CREATOR = new Creator<FolderInfoMini>() {
        @Override
        public FolderInfoMini createFromParcel(Parcel in) {
            return new FolderInfoMini(in);
        }

        @Override
        public FolderInfoMini[] newArray(int size) {
            return new FolderInfoMini[size];
        }
    };

}
