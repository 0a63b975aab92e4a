/*
 * Reports a failed read to the callback as a null bitmap, passing the task's counts through.
 */
package velleren.brembp.bodyshapethinfatslim.CommonUtil;

class NotifyFailure implements Runnable {
    final LoadBitmapTask task;
    NotifyFailure(LoadBitmapTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onBitmapLoaded(null,task.originalCount,task.newCount);
    }
}
