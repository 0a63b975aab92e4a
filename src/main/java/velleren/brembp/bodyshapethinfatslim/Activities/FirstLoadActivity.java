/*
 * Runs the splash screen: it starts loading a full-screen interstitial ad, stores today's date in
 * preferences, and schedules a daily broadcast to BodyNotificationReceiver at 10:30. The static
 * MainActivity.hasLaunched flag picks the route. When MainActivity has not yet run in this
 * process, the title animates for three seconds before MainActivity opens, and then the ad is
 * shown if it has finished loading. Otherwise MainActivity opens at once and no ad is shown. The
 * ad arrives through an asynchronous callback that fills the interstitialAd field, which
 * showInterstitial later reads.
 */
package velleren.brembp.bodyshapethinfatslim.Activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.hanks.htextview.HTextView;

import velleren.brembp.bodyshapethinfatslim.CommonUtil.BodyNotificationReceiver;
import velleren.brembp.bodyshapethinfatslim.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FirstLoadActivity extends AppCompatActivity {
    private InterstitialAd interstitialAd;
    String Full_ads = "Full_ads";

    // Show the ad if it's ready, otherwise just log it.
    private void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(
                this,
                this.getString(R.string.id_full),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i(Full_ads, "onAdLoaded");

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(Full_ads, loadAdError.getMessage());
                        interstitialAd = null;
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loadInterstitialAd();
        HTextView txt = findViewById(R.id.anim_txt);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String date = simpleDateFormat.format(calendar.getTime());

        SharedPreferences prefs = getSharedPreferences("noticheck", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("noti", date);
        editor.commit();

        // The calendar still holds today's date from above, so only the time of day changes: the
        // first trigger is 10:30:00 today, then one every INTERVAL_DAY after that.
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);

        Intent i = new Intent(this, BodyNotificationReceiver.class);
        // A fixed request code 0 and the same intent give the same PendingIntent on every start,
        // so each setRepeating call replaces the earlier alarm instead of adding another.
        PendingIntent p = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) (getSystemService(ALARM_SERVICE));

        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, p);
        if (!(MainActivity.hasLaunched)) {


            txt.animateText("BODY SHAPE RETOUCH EDITOR");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(FirstLoadActivity.this, MainActivity.class));
                    finish();
                    // Called after MainActivity has been started; if the ad has not loaded within
                    // the 3000 ms delay, it only logs and no ad appears.
                    showInterstitial();
                }
            }, 3000);
        } else {
            startActivity(new Intent(FirstLoadActivity.this, MainActivity.class));
            finish();
        }

    }


}
