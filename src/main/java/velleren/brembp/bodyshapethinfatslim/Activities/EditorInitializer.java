/*
 * Builds a new SlimBodyEditor on an ImageSwapTask's bitmap, activity and image view, and stores it
 * as that activity's editor in place of the old one.
 */
package velleren.brembp.bodyshapethinfatslim.Activities;

import velleren.brembp.bodyshapethinfatslim.Bodyedit.SlimBodyEditor;

class EditorInitializer implements Runnable {
   final ImageSwapTask swapTask;

   EditorInitializer(ImageSwapTask swapTask) {
      this.swapTask = swapTask;
   }

   public void run() {
      ImageSwapTask task = this.swapTask;
      task.activity.editor = new SlimBodyEditor(task.bitmap, task.activity, task.activity.imageView);
   }
}
