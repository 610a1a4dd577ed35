/*
 * Turns a longitude and latitude into one address line with the platform Geocoder on a background
 * thread and delivers the result to a listener on the main thread. The listener hears either
 * success with the first address line of the first match, or an error when the lookup throws or
 * finds nothing.
 */
package us.dalsano.chat.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {

    public interface OnGetAddressFinish {
        void onGetAddressSuccess(String address);

        void onGetAddressError();
    }

    /** Looks up the address of a place off the main thread and reports it on the main thread. */
    public static class GetAddressTask extends AsyncTask<Void, Void, String> {

        private final Context mContext;
        private final double mLongitude;
        private final double mLatitude;
        private final OnGetAddressFinish mListener;

        public GetAddressTask(Context context, double longitude, double latitude, OnGetAddressFinish listener) {
            // The application context keeps the task from holding an activity while the lookup
            // runs.
            mContext = context.getApplicationContext();
            mLongitude = longitude;
            mLatitude = latitude;
            mListener = listener;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                        .getFromLocation(mLatitude, mLongitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    return addresses.get(0).getAddressLine(0);
                }
            } catch (IOException | IllegalArgumentException e) {
                // An IOException from the geocoding service or an IllegalArgumentException from
                // out-of-range coordinates is logged and becomes the error callback through the
                // null return.
                LogUtils.e("LocationUtils", "getFromLocation: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String address) {
            // null is what doInBackground returns in every failure case.
            if (address != null) {
                mListener.onGetAddressSuccess(address);
            } else {
                mListener.onGetAddressError();
            }
        }
    }
}
