/*
 * Carries the decoded bitmap to the UI thread and hands it to the task's callback, along with the
 * task's two counts unchanged.
 */
package velleren.brembp.bodyshapethinfatslim.CommonUtil;

import android.graphics.Bitmap;

class NotifySuccess implements Runnable {
    final Bitmap bitmap;
    final LoadBitmapTask task;

    NotifySuccess(LoadBitmapTask task , Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        task.callback.onBitmapLoaded(bitmap,task.originalCount,task.newCount);
    }
}
