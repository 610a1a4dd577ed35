/*
 * Sets up the app at start: it stores the instance, starts the analytics, attribution and Facebook
 * SDKs and the billing manager, and counts started activities through lifecycle callbacks. The
 * static count answers isAppVisible from anywhere. A serialized subject relays posted events to
 * current subscribers.
 */
package us.dalsano.chat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.base.FirebaseAnalyticsCount;
import com.base.adjust.AdjustSdk;
import com.facebook.FacebookSdk;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import us.dalsano.chat.newpayment.BillingManager;

/**
 * The application: holds the one instance for code without a Context, tells whether any screen
 * of the app is in the foreground, and carries app-wide events to whoever subscribes.
 */
public class BaseApp extends Application {

    /**
     * Null until onCreate runs.
     */
    private static BaseApp sInstance;
    private static int sStartedActivities;

    /**
     * toSerialized lets postEvent be called from several threads; PublishSubject gives a
     * subscriber only the events posted after it subscribed.
     */
    private final Subject<Object> mEvents = PublishSubject.create().toSerialized();
    private BillingManager mBillingManager;

    public static BaseApp get() {
        return sInstance;
    }

    /** True while at least one activity of the app is started (visible to the user). */
    public static boolean isAppVisible() {
        return sStartedActivities > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sStartedActivities = 0;
        AdjustSdk.initializeSDK(this);
        FirebaseAnalyticsCount.initializeSDK(this);
        FacebookSdk.sdkInitialize(this);
        mBillingManager = new BillingManager(this);
        // Only start and stop change the count: A started gives 1, B started gives 2, A stopped
        // gives 1, so the app stays visible while moving between its screens.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                sStartedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                sStartedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public Observable<Object> getEventObservable() {
        return mEvents;
    }

    public void postEvent(Object event) {
        // Subscribers receive the event on the posting thread unless they switch threads
        // themselves.
        mEvents.onNext(event);
    }

    public BillingManager getBillingManager() {
        return mBillingManager;
    }
}
