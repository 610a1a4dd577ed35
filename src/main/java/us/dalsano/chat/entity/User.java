package us.dalsano.chat.entity;

import java.io.Serializable;
import java.util.Date;

/** What the sign-up collects about a new user before the profile is registered. */
public class User implements Serializable {

    /**
     * Serializable, so every field must stay serializable; String and Date are.
     */
    private int userType;
    private String anotherSystemId;
    private String name;
    private String email;
    private int gender;
    private Date birthday;
    private String avatar;
    private String imagePath;

    /** 0 performer, 1 viewer. */
    public int getUserType() {
        // Stays 0, performer, until setUserType is called.
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /** The user's id at Facebook or another sign-in service; empty for a plain sign-up. */
    public String getAnotherSystemId() {
        // Null until setAnotherSystemId is called, so test for null as well as empty.
        return anotherSystemId;
    }

    public void setAnotherSystemId(String anotherSystemId) {
        this.anotherSystemId = anotherSystemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** 0 male, 1 female. */
    public int getGender() {
        // Stays 0, male, until setGender is called.
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    /** URL of the avatar at the sign-in service. */
    public String getAvatar() {
        return avatar;
    }

    /** A picture on the device chosen as the avatar. */
    public String getImagePath() {
        return imagePath;
    }
}
