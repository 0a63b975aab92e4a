/*
 * Puts a rotated bitmap into MakeSlimActivity. It shows the bitmap in the image view and removes
 * SlimBodyEditor's static overlay view from the edit layout. After 100 ms, EditorInitializer
 * builds a fresh editor on that bitmap.
 */
package velleren.brembp.bodyshapethinfatslim.Activities;

import android.graphics.Bitmap;
import android.os.Handler;

import velleren.brembp.bodyshapethinfatslim.Bodyedit.SlimBodyEditor;

class ImageSwapTask implements Runnable {
   final MakeSlimActivity activity;
   final Bitmap bitmap;

   ImageSwapTask(MakeSlimActivity activity, Bitmap bitmap) {
      this.activity = activity;
      this.bitmap = bitmap;
   }

   public void run() {
      activity.imageView.setImageBitmap(this.bitmap);
      activity.editLayout.removeView(SlimBodyEditor.overlayView);
      Handler handler = new Handler();
      handler.postDelayed(new EditorInitializer(this), 100L);
   }
}
