package velleren.brembp.bodyshapethinfatslim.CommonUtil;

import android.app.Activity;
import android.graphics.Bitmap;

public class BitmapLoader {

    /**
     * Decoding runs on a new thread. The callback gets originalCount and newCount back unchanged,
     * on the activity's UI thread.
     */
    public static void loadBitmap(int originalCount, int newCount, String fileName, BitmapCallback callback, Activity activity) {
        new Thread(new LoadBitmapTask(activity, fileName, callback,originalCount,newCount)).start();
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap,int originalCount,int newCount);
    }
}
