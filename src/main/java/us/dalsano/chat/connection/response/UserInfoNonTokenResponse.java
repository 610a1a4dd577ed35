/*
 * Holds a user's avatar identifiers and age taken from a server reply, and lets them be passed
 * between Android components as a Parcelable. The constructor fills the fields at once through
 * parseData, which records the reply's status code and hands the "data" object to
 * parseJsonToUserInfo. writeToParcel and the Parcel constructor move the four user fields in one
 * fixed order, and CREATOR calls that constructor when Android rebuilds the object.
 */
package us.dalsano.chat.connection.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/**
 * Response with a user's avatar and age info
 */

public class UserInfoNonTokenResponse extends Response implements Parcelable {

    @SerializedName("ava_id")
    private String avatarId;
    @SerializedName("avatar_s3_url")
    private String avatarS3Url;
    @SerializedName("avatar_url")
    private String avatarUrl;
    @SerializedName("age")
    private int age;

    public UserInfoNonTokenResponse(ResponseData response) {
        // The no-argument super constructor is used and parsing runs here directly, so the fields
        // are set before construction returns.
        super();
        parseData(response);
    }

    @Override
    public void parseData(ResponseData response) {
        try {
            JSONObject jsonObject = response.getJSONObject();
            if (jsonObject != null) {
                if (jsonObject.has("code")) {
                    setCode(jsonObject.getInt("code"));
                }
                if (jsonObject.has("data")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    parseJsonToUserInfo(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply is reported through status code 104 rather than an exception, and
            // any fields already set stay as they were.
            setCode(104);
        }
    }

    /**
     * Each key is optional; an absent key leaves its field unchanged, which on a new object means
     * null for the strings and 0 for age.
     */
    void parseJsonToUserInfo(JSONObject userJson) throws JSONException {
        if (userJson.has("ava_id")) {
            setAvatarId(userJson.getString("ava_id"));
        }
        if (userJson.has("avatar_s3_url")) {
            setAvatarS3Url(userJson.getString("avatar_s3_url"));
        }
        if (userJson.has("avatar_url")) {
            setAvatarUrl(userJson.getString("avatar_url"));
        }
        if (userJson.has("age")) {
            setAge(userJson.getInt("age"));
        }
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAvatarS3Url() {
        return avatarS3Url;
    }

    public void setAvatarS3Url(String avatarS3Url) {
        this.avatarS3Url = avatarS3Url;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor; swapping two writeString
        // calls would silently put each string into the other's field.
        dest.writeString(this.avatarId);
        dest.writeString(this.avatarS3Url);
        dest.writeString(this.avatarUrl);
        dest.writeInt(this.age);
    }

    protected UserInfoNonTokenResponse(Parcel in) {
        this.avatarId = in.readString();
        this.avatarS3Url = in.readString();
        this.avatarUrl = in.readString();
        this.age = in.readInt();
    }

    public static final Parcelable.Creator<UserInfoNonTokenResponse> CREATOR = new Parcelable.Creator<UserInfoNonTokenResponse>() {
        @Override
        public UserInfoNonTokenResponse createFromParcel(Parcel source) {
            return new UserInfoNonTokenResponse(source);
        }

        @Override
        public UserInfoNonTokenResponse[] newArray(int size) {
            return new UserInfoNonTokenResponse[size];
        }
    };
}
