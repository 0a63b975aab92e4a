/*
 * Keeps one app-open ad cached and shows it whenever the whole app comes to the foreground. It is
 * created with the application and registers for two kinds of events. Activity callbacks keep
 * currentActivity pointing at the latest started or resumed activity, and the process lifecycle's
 * ON_START runs showAdIfAvailable. A cached ad counts only while it is under four hours old;
 * showing needs one, and otherwise a new load starts, so a start with nothing cached only triggers
 * a load and the ad can appear on a later start. Dismissing a shown ad clears it and loads the
 * next one.
 */
package velleren.brembp.bodyshapethinfatslim;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Replaced from the app_open_id string resource in the constructor before any load uses it. It
     * is static, as is isShowingAd, so both are shared by every instance.
     */
    private static String appOpenId = "abc";
    private static boolean isShowingAd = false;
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private long loadTime = 0;
    private final MyApplication application;
    private Activity currentActivity;

    public AppOpenManager(MyApplication myApplication) {
        this.application = myApplication;
        appOpenId = this.application.getString(R.string.app_open_id);
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Compares elapsed milliseconds against hours times 3,600,000. For 4 hours the limit is
     * 14,400,000 ms, so an ad loaded 3 hours ago (10,800,000 ms) still counts and one loaded 5
     * hours ago does not.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = new Date().getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }


    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void loadAd() {
        // Returns early when a fresh ad is cached, so a valid ad is not replaced. loadTime is set
        // together with appOpenAd in onAdLoaded, so the age test always measures the cached ad.
        if (isAdAvailable()) {
            return;
        }
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d("AppOpenManager","failed to load");
                    }

                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        super.onAdLoaded(appOpenAd);
                        AppOpenManager.this.appOpenAd = appOpenAd;
                        AppOpenManager.this.loadTime = (new Date()).getTime();
                    }
                };
        AdRequest request = createAdRequest();
        AppOpenAd.load(this.application, appOpenId, request, 1, loadCallback);
    }
    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public void showAdIfAvailable() {

        // isShowingAd is set only once the ad reports that it is on screen and is cleared on
        // dismissal, so a foreground start while an ad is showing does not show a second one.
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            AppOpenManager.this.appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                        }
                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
        }
    }
    /** LifecycleObserver methods */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");
    }



    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity =null;
    }
}
