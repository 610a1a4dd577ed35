/*
 * Asks AdvertisingIdClient for the advertising id in doInBackground and saves it in onPostExecute.
 */
package us.dalsano.chat.ui.task;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.imageloader.AsyncTask;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.preferece.Preferences;

/** Reads the device's Google advertising id off the main thread and keeps it in Preferences. */
public class GetGpsAdidTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... params) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(BaseApp.get()).getId();
        } catch (IOException e) {
            // An IOException is only logged, and the task yields null.
            LogUtils.d("GetGpsAdidTask", "no advertising id: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String adId) {
        // A null id leaves any previously saved id unchanged.
        if (adId != null) {
            Preferences.getInstance().saveGpsAdId(adId);
        }
    }
}
