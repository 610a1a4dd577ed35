/*
 * Assembles the body of the reg call. The constructor fills the device id, login time, push token,
 * ad id, OS version, device name and app version from Utility, Preferences, Build and BaseApp at
 * the moment of construction, so later changes to those sources do not reach an existing instance.
 * The profile fields are left for the caller to fill through setters that each return this, so
 * calls can be chained. Every constructor-filled field except is_socket_io_version can also be
 * overwritten by its setter.
 */
package us.dalsano.chat.connection.request;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.Preferences;

public class SignUpRequest extends RequestParams {

    protected static final long serialVersionUID = 5652668618094102885L;
    /**
     * Sent under key bir; it stays null until setBirthday is called.
     */
    @SerializedName("bir")
    protected String birthday;
    @SerializedName("gender")
    protected int gender;
    @SerializedName("device_id")
    protected String device_id;
    @SerializedName("login_time")
    protected String login_time;
    @SerializedName("notify_token")
    protected String notify_token;
    @SerializedName("gps_adid")
    protected String gpsAdId;
    @SerializedName("os_version")
    protected String os_version;
    @SerializedName("device_name")
    protected String device_name;
    @SerializedName("user_type")
    protected int user_type;
    @SerializedName("user_name")
    protected String user_name;
    @SerializedName("region")
    protected long region;
    @SerializedName("auto_region")
    protected long auto_region;
    @SerializedName("job")
    protected long job;
    @SerializedName("abt")
    protected String aboutMe;
    @SerializedName("application")
    protected String application;
    @SerializedName("applicaton_type")
    protected int application_type;
    @SerializedName("device_type")
    protected int device_type;
    @SerializedName("application_version")
    protected String application_version;
    @SerializedName("is_socket_io_version")
    protected boolean is_socket_io_version;

    public SignUpRequest() {
        this.api = "reg";
        // Device id and login time are computed once here; the login time is not refreshed if the
        // same object is sent again later.
        this.device_id = Utility.getDeviceId();
        this.login_time = Utility.getLoginTime();
        // Push token and ad id are read from the stored preferences, so they hold whatever was
        // saved before this object was built.
        this.notify_token = Preferences.getInstance().getFCMToken();
        this.gpsAdId = Preferences.getInstance().getGpsAdId();
        this.os_version = String.valueOf(Build.VERSION.RELEASE);
        this.device_name = Utility.getDeviceName();
        // The application name and the two numeric type codes are fixed defaults; setApplication,
        // setApplication_type and setDevice_type can replace them.
        this.application = "onelive";
        this.application_type = 3;
        this.device_type = 1;
        // Needs BaseApp.get() to return the running application, because its context is used to
        // read the version name.
        this.application_version = Utility.getAppVersionName(BaseApp.get().getApplicationContext());
        // No setter exists for this flag, so every instance sends true.
        this.is_socket_io_version = true;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Returning this allows chaining, e.g. new
     * SignUpRequest().setBirthday(b).setGender(g).setUser_name(n).
     */
    public SignUpRequest setBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public int getGender() {
        return gender;
    }

    public SignUpRequest setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public String getDevice_id() {
        return device_id;
    }

    /**
     * Replaces the id that the constructor took from Utility.getDeviceId.
     */
    public SignUpRequest setDevice_id(String device_id) {
        this.device_id = device_id;
        return this;
    }

    public int getDevice_type() {
        return device_type;
    }

    public SignUpRequest setDevice_type(int device_type) {
        this.device_type = device_type;
        return this;
    }

    public String getLogin_time() {
        return login_time;
    }

    public SignUpRequest setLogin_time(String login_time) {
        this.login_time = login_time;
        return this;
    }

    public String getNotify_token() {
        return notify_token;
    }

    public SignUpRequest setNotify_token(String notify_token) {
        this.notify_token = notify_token;
        return this;
    }

    public String getApplication_version() {
        return application_version;
    }

    public SignUpRequest setApplication_version(String application_version) {
        this.application_version = application_version;
        return this;
    }

    public int getApplication_type() {
        return application_type;
    }

    public SignUpRequest setApplication_type(int application_type) {
        this.application_type = application_type;
        return this;
    }

    public String getApplication() {
        return application;
    }

    public SignUpRequest setApplication(String application) {
        this.application = application;
        return this;
    }

    public String getGpsAdId() {
        return gpsAdId;
    }

    public SignUpRequest setGpsAdId(String gpsAdId) {
        this.gpsAdId = gpsAdId;
        return this;
    }

    public String getOs_version() {
        return os_version;
    }

    public SignUpRequest setOs_version(String os_version) {
        this.os_version = os_version;
        return this;
    }

    public String getDevice_name() {
        return device_name;
    }

    public SignUpRequest setDevice_name(String device_name) {
        this.device_name = device_name;
        return this;
    }

    public int getUser_type() {
        return user_type;
    }

    public SignUpRequest setUser_type(int user_type) {
        this.user_type = user_type;
        return this;
    }

    public String getUser_name() {
        return user_name;
    }

    public SignUpRequest setUser_name(String user_name) {
        this.user_name = user_name;
        return this;
    }

    public long getRegion() {
        return region;
    }

    /**
     * region and auto_region are separate fields; setting one leaves the other at its previous
     * value, 0 by default.
     */
    public SignUpRequest setRegion(long region) {
        this.region = region;
        return this;
    }

    public long getAuto_region() {
        return auto_region;
    }

    public SignUpRequest setAuto_region(long auto_region) {
        this.auto_region = auto_region;
        return this;
    }

    public long getJob() {
        return job;
    }

    public SignUpRequest setJob(long job) {
        this.job = job;
        return this;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    /**
     * Stored as given, with no length or null check, and sent under key abt.
     */
    public SignUpRequest setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
        return this;
    }
}
