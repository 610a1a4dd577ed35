// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android), which no registry here serves: events are
// recorded in this process and sent nowhere.
// Nothing is sent, so no deep link, tracking success or attribution ever comes back to the listeners.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public AdjustConfig(Context context, String appToken, String environment) {
    }

    /**
     * Ignored here; the SDK sets the level of its own logging.
     */
    public void setLogLevel(LogLevel logLevel) {
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener listener) {
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
    }
}
