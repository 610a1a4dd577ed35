// Stand-in for Google Play services' advertising id client (play-services-ads-identifier), which
// no registry here serves. The id comes from Play services on the device, which is not here: as
// the real client does without Play services, it fails with an IOException.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    /**
     * Throws even on a device that has Play services.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services is not available");
    }

    public static class Info {
        public String getId() {
            return null;
        }
    }
}
