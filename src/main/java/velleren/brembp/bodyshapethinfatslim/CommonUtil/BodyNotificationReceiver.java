/*
 * Posts one high-priority reminder notification that opens MainActivity, unless a value is stored
 * under "noti" in the "noticheck" preferences. A stored value skips one posting: that broadcast
 * posts nothing and clears the value, so the next broadcast posts again. On API 26 and up, the
 * "default" channel is registered before the builder targets it.
 */
package velleren.brembp.bodyshapethinfatslim.CommonUtil;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import velleren.brembp.bodyshapethinfatslim.Activities.MainActivity;
import velleren.brembp.bodyshapethinfatslim.R;

public class BodyNotificationReceiver extends BroadcastReceiver {
    /**
     * Starts at 100 for each receiver instance and is the id given to notify. Posting with an id
     * that is still shown replaces that notification instead of adding another.
     */
    int notificationId = 100;
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("noticheck",Context.MODE_PRIVATE);
        String openedDate = prefs.getString("noti",null);
        if (openedDate == null ){
            long when = System.currentTimeMillis();

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Make notification channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support library
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // Creating a channel whose id already exists adds no second channel, so this can
                // run on every broadcast. On these versions the channel's importance, not the
                // builder's priority, decides how the notification is shown.
                NotificationChannel channel = new NotificationChannel( "default", "Channel name", importance );
                channel.setDescription("Channel description");
                notificationManager.createNotificationChannel(channel);
            }

            // Set the icon with large image
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

            // Intent
            Intent i = new Intent(context, MainActivity.class);
            // CLEAR_TOP closes any activities above an existing MainActivity and brings it to the
            // front. FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 0 and
            // refreshes it.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi = PendingIntent.getActivity(context, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri alarmSound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"default");
            builder.setContentTitle(context.getResources().getString(R.string.app_name));
            NotificationCompat.BigTextStyle bigTextStyle =
                    new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText("Make your body thin , fat and slim using body editor functions , click to start");

            // Setting Some basic attributes
            builder.setStyle(bigTextStyle);
            builder.setSound(alarmSound);
            builder.setSmallIcon(R.drawable.noti_icon);
            builder.setLargeIcon(largeIcon);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setAutoCancel(true);
            builder.setWhen(when);
            builder.setContentIntent(pi);
            // The first entry is the delay before vibrating, and the rest alternate on and off:
            // wait 1s, buzz 1s, pause 1s, buzz 1s, pause 1s.
            long[] pattern = {1000, 1000, 1000, 1000,1000};
            builder.setVibrate(pattern);
            notificationManager.notify(notificationId, builder.build());
            notificationId++;
        }
        else{
            SharedPreferences.Editor editor = prefs.edit();
            // Putting null through the editor removes the key, so the next broadcast finds it
            // missing and posts.
            editor.putString("noti",null);
            editor.commit();
        }

    }
}
