/*
 * Holds the fields of a profile form and carries them between Android components as a Parcelable.
 * The parcel constructor reads the fields in exactly the order writeToParcel writes them, and
 * CREATOR is how the platform rebuilds the object from a Parcel. updateUserInfo copies the
 * server's copy of the profile in, overwriting name, gender, birthday, message, job, hobby and
 * region. The body fields (three sizes, cup size and the rest) are left as they were.
 */
package us.dalsano.chat.entity;

import android.os.Parcel;
import android.os.Parcelable;

import us.dalsano.chat.connection.response.UserInfoResponse;

/** The profile being registered or edited; region and job are -1 until chosen. */
public class UserProfileInfo implements Parcelable {

    private String name;
    private int gender;
    private String birthday;
    private String message;
    private int job = -1;
    private int region = -1;
    /**
     * May be null; writeIntArray and createIntArray carry a null array across the parcel as null.
     */
    private int[] threeSizes;
    private int cupSize;
    private int cuteType;
    private int typeMan;
    private String fetish;
    private int joinHours;
    private String hobby;

    public UserProfileInfo() {
    }

    /**
     * Must read in the same order and with the same types as writeToParcel writes, so a new field
     * has to go in the same place in both. Otherwise every later field is read from the wrong
     * position.
     */
    protected UserProfileInfo(Parcel in) {
        name = in.readString();
        gender = in.readInt();
        birthday = in.readString();
        message = in.readString();
        job = in.readInt();
        region = in.readInt();
        threeSizes = in.createIntArray();
        cupSize = in.readInt();
        cuteType = in.readInt();
        typeMan = in.readInt();
        fetish = in.readString();
        joinHours = in.readInt();
        hobby = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(gender);
        dest.writeString(birthday);
        dest.writeString(message);
        dest.writeInt(job);
        dest.writeInt(region);
        dest.writeIntArray(threeSizes);
        dest.writeInt(cupSize);
        dest.writeInt(cuteType);
        dest.writeInt(typeMan);
        dest.writeString(fetish);
        dest.writeInt(joinHours);
        dest.writeString(hobby);
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserProfileInfo> CREATOR = new Creator<UserProfileInfo>() {
        @Override
        public UserProfileInfo createFromParcel(Parcel in) {
            return new UserProfileInfo(in);
        }

        @Override
        public UserProfileInfo[] newArray(int size) {
            return new UserProfileInfo[size];
        }
    };

    /** Takes the profile the server keeps; a region that is not a number stays unset. */
    public void updateUserInfo(UserInfoResponse response) {
        name = response.getUserName();
        gender = response.getGender();
        birthday = response.getBirthday();
        message = response.getAbout();
        job = response.getJob();
        hobby = response.getHobby();
        // The server sends region as a string: "13" becomes 13, while "" or "abc" throws
        // NumberFormatException and leaves -1. A null region also makes parseInt throw
        // NumberFormatException, so it too ends as -1.
        try {
            region = Integer.parseInt(response.getRegion());
        } catch (NumberFormatException e) {
            region = -1;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /** yyyyMMdd */
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /** The "about me" text. */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getJob() {
        return job;
    }

    public void setJob(int job) {
        this.job = job;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    /** Bust, waist and hip. */
    public int[] getThreeSizes() {
        // Returns the stored array itself, so a caller's changes to it change this profile.
        return threeSizes;
    }

    /**
     * Keeps the caller's array, not a copy.
     */
    public void setThreeSizes(int[] threeSizes) {
        this.threeSizes = threeSizes;
    }

    public int getCupSize() {
        return cupSize;
    }

    public int getCuteType() {
        return cuteType;
    }

    public int getTypeMan() {
        return typeMan;
    }

    public String getFetish() {
        return fetish;
    }

    public int getJoinHours() {
        return joinHours;
    }

    public String getHobby() {
        return hobby;
    }
}
