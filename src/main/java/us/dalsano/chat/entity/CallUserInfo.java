/*
 * Carries a user's profile data (name, id, avatar, age, region, job, good and bad call counts) and
 * call details (video flag, notice message, caller name) between Android components as a Parcel.
 * Several constructors each fill a different subset of fields and leave the rest at null, 0 or
 * false. writeToParcel and the Parcel constructor form a pair whose field order must match
 * exactly. CREATOR is the entry point the platform uses to rebuild instances from a Parcel.
 */
package us.dalsano.chat.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CallUserInfo implements Parcelable {
    private String userName;
    private String userId;
    private String avatarId;
    private int numberCallGood;
    private int numberCallBad;
    private boolean statusBad;
    private int gender;
    private String aboutMe;
    private int age;
    private String region;
    private String job;
    private String imgS3Url;
    private String notifyMessage;
    private boolean hasVideo;
    private String callerName;
    private int accountType;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    /**
     * The good and bad accessors read and write the numberCallGood and numberCallBad fields.
     */
    public int getNumberOfGood() {
        return numberCallGood;
    }

    public void setNumberOfGood(int numberOfGood) {
        this.numberCallGood = numberOfGood;
    }

    public int getNumberOfBad() {
        return numberCallBad;
    }

    public void setNumberOfBad(int numberOfBad) {
        this.numberCallBad = numberOfBad;
    }

    /**
     * statusBad has no setter; only the ten-argument constructor sets it.
     */
    public boolean isStatusBad() {
        return statusBad;
    }

    public String getImgS3Url() {
        return imgS3Url;
    }

    public void setImgS3Url(String imgS3Url) {
        this.imgS3Url = imgS3Url;
    }

    public String getNotifyMessage() {
        return notifyMessage;
    }

    public void setNotifyMessage(String notifyMessage) {
        this.notifyMessage = notifyMessage;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public CallUserInfo(){}

    /**
     * Unlike the other short constructors, this one gives age, region and job explicit defaults:
     * 0, an empty string and an empty string.
     */
    public CallUserInfo(String userName,
                        String userId, String avatarId,
                        int gender ) {

        this.userName = userName;
        this.userId = userId;
        this.avatarId = avatarId;
        this.gender = gender;
        this.age = 0;
        this.region = "";
        this.job = "";

    }

    public CallUserInfo(String userName, String userId,
                        String avatarId, int gender,
                        int age, String region, String job,
                        int numberOfGood, int numberOfBad,
                        boolean statusBad) {
        this.userName = userName;
        this.userId = userId;
        this.avatarId = avatarId;
        this.gender = gender;
        this.age = age;
        this.region = region;
        this.job = job;
        this.numberCallGood = numberOfGood;
        this.numberCallBad = numberOfBad;
        this.statusBad = statusBad;
    }

    /**
     * Argument order here is userId and then userName, the reverse of the constructors above.
     */
    public CallUserInfo(String userId, String userName, boolean hasVideo) {
        this.userName = userName;
        this.userId = userId;
        this.hasVideo = hasVideo;
    }

    /**
     * This is told apart from the boolean overload only by the third argument's type; a String
     * selects it and becomes the notice message.
     */
    public CallUserInfo(String userId, String userName, String noti) {
        this.userName = userName;
        this.userId = userId;
        this.notifyMessage = noti;
    }

    /**
     * avatarURL is stored in imgS3Url, not avatarId, so getAvatarId stays null for objects built
     * this way.
     */
    public CallUserInfo(String userId, String userName, String avatarURL, int age, String noti) {
        this.userName = userName;
        this.userId = userId;
        this.imgS3Url = avatarURL;
        this.age = age;
        this.notifyMessage = noti;
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. Adding, moving or removing a
     * field on only one side shifts every later read and garbles the rebuilt object.
     */
    public CallUserInfo(Parcel in) {
        userName = in.readString();
        userId = in.readString();
        avatarId = in.readString();
        gender = in.readInt();
        age = in.readInt();
        region = in.readString();
        job = in.readString();
        aboutMe = in.readString();
        numberCallGood = in.readInt();
        numberCallBad = in.readInt();
        imgS3Url = in.readString();
        notifyMessage = in.readString();
        // hasVideo travels as a byte, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        hasVideo = in.readByte() != 0;
        callerName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(userId);
        dest.writeString(avatarId);
        dest.writeInt(gender);
        dest.writeInt(age);
        dest.writeString(region);
        dest.writeString(job);
        dest.writeString(aboutMe);
        dest.writeInt(numberCallGood);
        dest.writeInt(numberCallBad);
        dest.writeString(imgS3Url);
        dest.writeString(notifyMessage);
        dest.writeByte((byte) (hasVideo ? 1 : 0));
        dest.writeString(callerName);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this public static field named CREATOR; newArray lets the platform
     * allocate typed arrays when rebuilding lists of these objects.
     */
    public static final Creator<CallUserInfo> CREATOR = new Creator<CallUserInfo>() {
        @Override
        public CallUserInfo createFromParcel(Parcel in) {
            return new CallUserInfo(in);
        }

        @Override
        public CallUserInfo[] newArray(int size) {
            return new CallUserInfo[size];
        }
    };

}
