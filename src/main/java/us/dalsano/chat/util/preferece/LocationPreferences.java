/*
 * Stores the device's last position, its address and a country code in a private preferences file.
 * Preferences have no double type, so each coordinate is kept as the raw bits of the double inside
 * a long. It must therefore always be read and written through the paired getter and setter here.
 */
package us.dalsano.chat.util.preferece;

import android.content.Context;
import android.content.SharedPreferences;

import us.dalsano.chat.BaseApp;

/** The device's last known position, its address and the country code it lies in. */
public class LocationPreferences {

    private static final String PREFS_NAME = "location_preferences";

    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LOCATION_NAME = "location_name";
    private static final String KEY_COUNTRY_NAME = "country_name";

    private final SharedPreferences mPreferences;

    private LocationPreferences() {
        mPreferences = BaseApp.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static LocationPreferences getInstance() {
        return new LocationPreferences();
    }

    public double getLongtitude() {
        // Nothing saved gives long 0, whose bits decode to 0.0, so an unset position reads as
        // longitude 0.
        return Double.longBitsToDouble(mPreferences.getLong(KEY_LONGITUDE, 0));
    }

    public void setLongitude(double longitude) {
        // doubleToLongBits keeps the exact value, so the round trip through getLongtitude returns
        // the same double.
        mPreferences.edit().putLong(KEY_LONGITUDE, Double.doubleToLongBits(longitude)).apply();
    }

    public double getLatitude() {
        return Double.longBitsToDouble(mPreferences.getLong(KEY_LATITUDE, 0));
    }

    public void setLatitude(double latitude) {
        mPreferences.edit().putLong(KEY_LATITUDE, Double.doubleToLongBits(latitude)).apply();
    }

    public void saveLocationName(String address) {
        mPreferences.edit().putString(KEY_LOCATION_NAME, address).apply();
    }

    /** The ISO country code of the device's location, e.g. "JP"; empty when unknown. */
    public String getLocationCoutryName() {
        // Returns the empty string rather than null when nothing was saved, so callers can test
        // isEmpty without a null check.
        return mPreferences.getString(KEY_COUNTRY_NAME, "");
    }

    public void saveLocationCoutryName(String countryCode) {
        mPreferences.edit().putString(KEY_COUNTRY_NAME, countryCode).apply();
    }
}
