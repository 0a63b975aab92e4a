/*
 * Sets up the Mobile Ads SDK with a completion listener that does nothing, then creates
 * AppOpenManager.
 */
package velleren.brembp.bodyshapethinfatslim;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // No reference is kept; the manager stays reachable through the lifecycle registrations
        // its constructor makes.
        new AppOpenManager(this);

    }

}
