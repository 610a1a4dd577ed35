/*
 * Banner record that Gson fills from JSON through the SerializedName keys and that can travel
 * between Android components as a Parcelable. Parcel support is symmetric: writeToParcel writes
 * the nine fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order. The two booleans travel as ints 1 or 0. The class has only
 * getters, so fields are filled only by deserialization or by unparcelling.
 */
package us.dalsano.chat.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TopBanner implements Parcelable {

    @SerializedName("id")
    private String bannerId;
    @SerializedName("image_id")
    private String imageId;
    @SerializedName("url")
    private String url;
    @SerializedName("from_point")
    private long fromPoint;
    @SerializedName("to_point")
    private long toPoint;
    @SerializedName("ads_script")
    private String adsScript;
    @SerializedName("banner_type")
    private int bannerType;
    @SerializedName("is_show_on_japan ")
    private boolean isShowOnJapan;
    @SerializedName("is_safari_url")
    private boolean isSafariUrl;

    /**
     * Leaves every field at its default (null, 0 or false) until deserialization fills it.
     */
    public TopBanner(){

    }

    /**
     * Reads must follow the exact order and types of writeToParcel. Adding or reordering a field
     * in one method without the other shifts every later value.
     */
    protected TopBanner(Parcel in) {
        bannerId = in.readString();
        imageId = in.readString();
        url = in.readString();
        fromPoint = in.readLong();
        toPoint = in.readLong();
        adsScript = in.readString();
        bannerType = in.readInt();
        // Any int other than 1 reads back as false.
        isShowOnJapan = in.readInt() == 1;
        isSafariUrl = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(bannerId);
        parcel.writeString(imageId);
        parcel.writeString(url);
        parcel.writeLong(fromPoint);
        parcel.writeLong(toPoint);
        parcel.writeString(adsScript);
        parcel.writeInt(bannerType);
        parcel.writeInt(isShowOnJapan ? 1 : 0);
        parcel.writeInt(isSafariUrl ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances. newArray returns an array
     * whose slots are all null.
     */
    public static final Creator<TopBanner> CREATOR = new Creator<TopBanner>() {
        @Override
        public TopBanner createFromParcel(Parcel in) {
            return new TopBanner(in);
        }

        @Override
        public TopBanner[] newArray(int size) {
            return new TopBanner[size];
        }
    };

    public String getBannerId() {
        return bannerId;
    }

    public String getImageId() {
        return imageId;
    }

    public String getUrl() {
        return url;
    }

    public long getFromPoint() {
        return fromPoint;
    }

    public long getToPoint() {
        return toPoint;
    }

    public String getAdsScript() {
        return adsScript;
    }

    public int getBannerType() {
        return bannerType;
    }

    public boolean isShowOnJapan() {
        return isShowOnJapan;
    }

    public boolean isSafariUrl() {
        return isSafariUrl;
    }

}
