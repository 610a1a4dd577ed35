/*
 * Reads a user's profile from a server reply. The constructor calls the no-argument super
 * constructor and then calls parseData itself. parseData stores the "code" and, when a "data"
 * object is present, copies each profile key into its field, and the getters return the values
 * unchanged. Missing text keys become null, missing numbers 0, and a missing job -1.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** A user's profile as the server keeps it, with the counts shown on it. */
public class UserInfoResponse extends Response {
    private String userId;
    private String userName;
    private int age;
    private int gender;
    private String birthday;
    private String about;
    /**
     * -1 marks an unset job, both before parsing and when the reply lacks "job". The same default
     * is passed to optInt when the key is read.
     */
    private int job = -1;
    private String region;
    private String hobby;
    private String avatarId;
    private String imgS3Url;
    private String imgS3UrlAndroid;
    private int point;
    private int favouritedNumber;

    public UserInfoResponse(ResponseData data) {
        // Field initializers, job = -1 included, run after super() returns and before parseData.
        // Because of that order, nothing resets the parsed values afterwards.
        super();
        parseData(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject user = json.optJSONObject("data");
        // With no "data" object every profile field keeps its default: null for the texts, 0 for
        // the numbers and -1 for the job.
        if (user == null) {
            return;
        }
        userId = user.optString("user_id", null);
        userName = user.optString("user_name", null);
        age = user.optInt("age");
        gender = user.optInt("gender");
        birthday = user.optString("bir", null);
        about = user.optString("abt", null);
        job = user.optInt("job", -1);
        region = user.optString("region", null);
        hobby = user.optString("hobby", null);
        avatarId = user.optString("ava_id", null);
        imgS3Url = user.optString("img_s3_url", null);
        imgS3UrlAndroid = user.optString("img_s3_url_android", null);
        point = user.optInt("point");
        favouritedNumber = user.optInt("fav_num");
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    /** yyyyMMdd */
    public String getBirthday() {
        return birthday;
    }

    public String getAbout() {
        return about;
    }

    public int getJob() {
        return job;
    }

    /** The region code as text. */
    public String getRegion() {
        return region;
    }

    public String getHobby() {
        return hobby;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public String getImgS3Url() {
        return imgS3Url;
    }

    public String getImgS3UrlAndroid() {
        return imgS3UrlAndroid;
    }

    public int getPoint() {
        return point;
    }

    /** How many users have made this one a favourite. */
    public int getFavouritedNumber() {
        return favouritedNumber;
    }
}
