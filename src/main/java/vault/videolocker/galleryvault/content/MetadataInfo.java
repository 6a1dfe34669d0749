/*
 * Holds fixed width, height and duration values and converts them to and from a compact JSON
 * object keyed "a", "b" and "c". Besides parcelling, toJson and fromJson let the values be stored
 * as text. Each returns null for null or empty input, and also on a JSONException.
 */
package vault.videolocker.galleryvault.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MetadataInfo implements Parcelable {
    private final int width;
    private final int height;
    private final long duration;//视频时长

    public MetadataInfo(int width, int height) {
        this.width = width;
        this.height = height;
        // -1 marks no duration for values built with this two-argument constructor.
        this.duration = -1;//无时长
    }

    public MetadataInfo(int width, int height, long duration) {
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    private MetadataInfo(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MetadataInfo> CREATOR = new Creator<MetadataInfo>() {
        @Override
        public MetadataInfo createFromParcel(Parcel in) {
            return new MetadataInfo(in);
        }

        @Override
        public MetadataInfo[] newArray(int size) {
            return new MetadataInfo[size];
        }
    };


    //视频时长
    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    //转json
    public static String toJson(MetadataInfo info) {
        if (info == null) {
            return null;
        }
        JSONObject obj = new JSONObject();
        try {
            // Keys a, b and c must match the ones fromJson reads.
            obj.put("a", info.width);
            obj.put("b", info.height);
            obj.put("c", info.duration);
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //从json 转对象
    public static MetadataInfo fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // Missing keys read as 0, so JSON without "c" yields duration 0, not -1; a stored -1
            // comes back as -1.
            return new MetadataInfo(obj.optInt("a"), obj.optInt("b"), obj.optLong("c"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
