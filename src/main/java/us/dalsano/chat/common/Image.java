/*
 * Holds one image's identifiers, ownership and unlock flags and two S3 URLs, and moves them
 * between Android components through Parcel or Java serialization. Equality and hashing depend
 * only on the image id.
 */
package us.dalsano.chat.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Image implements Serializable, Parcelable {
    private String img_id;
    private String buzz_id;
    private boolean isOwn;
    private boolean isUnlock;
    private String imgS3Url;
    private String imgBuzzS3Url;

    public Image() {

    }

    /**
     * Fields must be read in the exact order writeToParcel writes them. Any nonzero byte becomes
     * true.
     */
    protected Image(Parcel in) {
        img_id = in.readString();
        buzz_id = in.readString();
        isOwn = in.readByte() != 0;
        isUnlock = in.readByte() != 0;
        imgS3Url = in.readString();
        imgBuzzS3Url = in.readString();
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public String getImg_id() {
        return img_id;
    }

    public void setImg_id(String img_id) {
        this.img_id = img_id;
    }

    public String getBuzz_id() {
        return buzz_id;
    }

    public void setBuzz_id(String buzz_id) {
        this.buzz_id = buzz_id;
    }

    public void setOwn(boolean isOwn) {
        this.isOwn = isOwn;
    }

    public boolean isOwn() {
        return isOwn;
    }

    public boolean isUnlock() {
        return isUnlock;
    }

    public void setUnlock(boolean unlock) {
        isUnlock = unlock;
    }

    public String getImgS3Url() {
        return imgS3Url;
    }

    public void setImgS3Url(String imgS3Url) {
        this.imgS3Url = imgS3Url;
    }

    public String getImgBuzzS3Url() {
        return imgBuzzS3Url;
    }

    public void setImgBuzzS3Url(String imgBuzzS3Url) {
        this.imgBuzzS3Url = imgBuzzS3Url;
    }

    @Override
    public boolean equals(Object object) {
        // An image without an id compares unequal to every object, including itself.
        if (img_id == null)
            return false;
        if (object instanceof Image) {
            // Only ids are compared, so two images with the same id but different URLs or flags
            // count as equal.
            return img_id.equals(((Image) object).getImg_id());
        } else {
            // For a non-Image argument this is Object's identity check, which returns false.
            return super.equals(object);
        }
    }
    @Override
    public int hashCode(){
        // The hash follows the id, so images that are equal hash the same. An image with a null id
        // falls back to the identity hash.
        if (img_id != null)
            return img_id.hashCode();
        else
            return super.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Same order as read in Image(Parcel)
        parcel.writeString(img_id);
        parcel.writeString(buzz_id);
        // Each boolean is written as one byte, 1 or 0, which the parcel constructor decodes with a
        // nonzero test.
        parcel.writeByte((byte) (isOwn ? 1 : 0));
        parcel.writeByte((byte) (isUnlock ? 1 : 0));
        parcel.writeString(imgS3Url);
        parcel.writeString(imgBuzzS3Url);
    }
}
