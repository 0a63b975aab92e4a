/*
 * Decodes a named file from the app's internal files directory into a mutable Bitmap on whatever
 * thread runs it. It then posts the result to the activity's UI thread through NotifySuccess or
 * NotifyFailure, which both read the counts and callback held here.
 */
package velleren.brembp.bodyshapethinfatslim.CommonUtil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class LoadBitmapTask implements Runnable {
    final Activity activity;
    final String fileName;
    final int originalCount;
    final int newCount;
    final BitmapLoader.BitmapCallback callback;

    LoadBitmapTask(Activity activity, String fileName, BitmapLoader.BitmapCallback callback,int originalCount,int newCount) {
        this.activity = activity;
        this.fileName = fileName;
        this.callback = callback;
        this.originalCount = originalCount;
        this.newCount = newCount;
    }

    @Override
    public void run() {
        try {
            File file = new File(activity.getFilesDir(), fileName);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Mutable so the callback can draw on or edit the returned bitmap directly.
            options.inMutable=true;
            FileInputStream in = new FileInputStream(file);
            final Bitmap bitmap = BitmapFactory.decodeStream(in, null , options);
            in.close();
            // decodeStream returns null without throwing when the bytes are not an image, so this
            // path can still hand null to the callback.
            activity.runOnUiThread(new NotifySuccess(this,bitmap));
        } catch (IOException e) {
            activity.runOnUiThread(new NotifyFailure(this));
            e.printStackTrace();

        }
    }
}
