package velleren.brembp.bodyshapethinfatslim.CommonUtil;

import android.app.Activity;
import android.graphics.Bitmap;

public class BitmapLoader {

    /**
     * Decoding runs on a new thread. The callback gets firstint and secondint back unchanged, on
     * the activity's UI thread.
     */
    public static void loadBitmap(int firstint, int secondint, String fileName, BitmapCallback callback, Activity activity) {
        new Thread(new LoadBitmapTask(activity, fileName, callback,firstint,secondint)).start();
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap,int firstint,int secondint);
    }
}
