/*
 * Builds the "upd_user_inf" call body for a profile edit. A Builder collects the token and each
 * field through its setters, and the constructor copies every value across once, so changes made
 * to the Builder afterwards do not reach a request that is already built.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Saves the signed-in user's edited profile; the fields are collected in a Builder. */
public class UserInfoUpdateRequest extends RequestParams {
    @SerializedName("user_name")
    private String userName;
    @SerializedName("bir")
    private String birthday;
    @SerializedName("region")
    private int region;
    /**
     * auto_region is a separate int next to region, and the two are sent independently of each
     * other.
     */
    @SerializedName("auto_region")
    private int autoRegion;
    @SerializedName("job")
    private int job;
    /**
     * The array is shared with the Builder, not copied, so changing it before the request is
     * serialized changes what is sent.
     */
    @SerializedName("three_sizes")
    private int[] threeSizes;
    /**
     * cup is an int code here, like region, job, cute_type and type_man.
     */
    @SerializedName("cup")
    private int cupSize;
    @SerializedName("cute_type")
    private int cuteType;
    @SerializedName("type_man")
    private int typeMan;
    @SerializedName("fetish")
    private String fetish;
    @SerializedName("join_hours")
    private int joinHours;
    @SerializedName("hobby")
    private String hobby;
    @SerializedName("abt")
    private String about;

    /**
     * Takes every value from the Builder, including the token, which has its own setter and stays
     * null unless set.
     */
    public UserInfoUpdateRequest(Builder builder) {
        this.api = "upd_user_inf";
        this.token = builder.token;
        this.userName = builder.userName;
        this.birthday = builder.birthday;
        this.region = builder.region;
        this.autoRegion = builder.autoRegion;
        this.job = builder.job;
        this.threeSizes = builder.threeSizes;
        this.cupSize = builder.cupSize;
        this.cuteType = builder.cuteType;
        this.typeMan = builder.typeMan;
        this.fetish = builder.fetish;
        this.joinHours = builder.joinHours;
        this.hobby = builder.hobby;
        this.about = builder.about;
    }

    /**
     * The setters return void, so calls cannot be chained; each goes in its own statement before
     * the Builder is passed to the constructor.
     */
    public static class Builder {
        private String token;
        private String userName;
        private String birthday;
        /**
         * Int fields that are never set stay 0 and are copied as 0, so an edit that leaves one out
         * still carries 0 for it.
         */
        private int region;
        private int autoRegion;
        private int job;
        private int[] threeSizes;
        private int cupSize;
        private int cuteType;
        private int typeMan;
        private String fetish;
        private int joinHours;
        private String hobby;
        private String about;

        public void setToken(String token) {
            this.token = token;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        /** yyyyMMdd; left out when not set. */
        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setRegion(int region) {
            this.region = region;
        }

        public void setAutoRegion(int autoRegion) {
            this.autoRegion = autoRegion;
        }

        public void setJob(int job) {
            this.job = job;
        }

        public void setThreeSizes(int[] threeSizes) {
            this.threeSizes = threeSizes;
        }

        public void setCupSize(int cupSize) {
            this.cupSize = cupSize;
        }

        public void setCuteType(int cuteType) {
            this.cuteType = cuteType;
        }

        public void setTypeMan(int typeMan) {
            this.typeMan = typeMan;
        }

        public void setFetish(String fetish) {
            this.fetish = fetish;
        }

        public void setJoinHours(int joinHours) {
            this.joinHours = joinHours;
        }

        public void setHobby(String hobby) {
            this.hobby = hobby;
        }

        public void setAbout(String about) {
            this.about = about;
        }
    }
}
