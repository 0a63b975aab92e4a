package velleren.brembp.bodyshapethinfatslim.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import velleren.brembp.bodyshapethinfatslim.Bodyedit.SlimBodyEditor;
import velleren.brembp.bodyshapethinfatslim.R;

/** The slim editor, from the photo the picker hands over to the effects editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlimJobsTest {

    @Test
    public void applyNarrowsTheMarkedBarAndNothingOutsideTheCircle() throws Exception {
        Bitmap photo = barPhoto(50);
        int[] before = pixels(photo);
        MakeSlimActivity activity = start(photo);
        View overlay = SlimBodyEditor.overlayView;
        ImageView image = activity.findViewById(R.id.customsizeimageview);
        assertSame(activity.findViewById(R.id.editlayout), overlay.getParent());
        float scale = image.getWidth() / 200f;
        assertEquals(image.getWidth(), image.getHeight());

        // The circle starts 40 px across, centred at half the screen's width and height. Its right
        // grip pressed and moved widens it, then a drag from its left part puts its centre on the
        // bar, photo (60, 100).
        float startX = activity.getResources().getDisplayMetrics().widthPixels / 2f;
        float startY = activity.getResources().getDisplayMetrics().heightPixels / 2f;
        drawAndTouch(overlay, MotionEvent.ACTION_DOWN, startX + 55, startY);
        drawAndTouch(overlay, MotionEvent.ACTION_MOVE, startX + 55, startY);
        drawAndTouch(overlay, MotionEvent.ACTION_UP, startX + 55, startY);
        float toX = image.getLeft() + 60 * scale, toY = image.getTop() + 100 * scale;
        drawAndTouch(overlay, MotionEvent.ACTION_DOWN, startX - 25, startY);
        drawAndTouch(overlay, MotionEvent.ACTION_MOVE, toX - 25, toY);
        drawAndTouch(overlay, MotionEvent.ACTION_UP, toX - 25, toY);

        clickAndWait(activity, R.id.slim_apply, 1);
        int[] after = pixels(MakeSlimActivity.workingBitmap);
        int narrowed = darkCount(after, 100);
        assertTrue("bar width on the centre row " + narrowed, narrowed > 5 && narrowed < 17);
        // The circle is under 40 view px in radius: every pixel beyond that is untouched.
        float outside = 40 / scale + 2;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (Math.hypot(x - 60, y - 100) > outside) {
                    assertEquals("pixel " + x + "," + y, before[y * 200 + x], after[y * 200 + x]);
                }
            }
        }
    }

    @Test
    public void undoAndRedoReadTheStepFilesAndStaleStepsAreRefused() throws Exception {
        // The circle stays where it starts, over the photo's middle column, where this bar is.
        MakeSlimActivity activity = start(barPhoto(90));
        int[] step0 = pixels(MakeSlimActivity.workingBitmap);
        clickAndWait(activity, R.id.slim_apply, 1);
        int[] step1 = pixels(MakeSlimActivity.workingBitmap);
        assertFalse(Arrays.equals(step0, step1));
        assertEquals(1, activity.mainFileCount);

        clickAndWait(activity, R.id.slim_undo, 0);
        assertArrayEquals(step0, pixels(MakeSlimActivity.workingBitmap));
        clickAndWait(activity, R.id.slim_redo, 1);
        assertArrayEquals(step1, pixels(MakeSlimActivity.workingBitmap));

        // A step that arrives after the screen has already moved past it is not shown.
        Bitmap shown = MakeSlimActivity.workingBitmap;
        activity.onBitmapLoaded(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888), 0, 1);
        activity.onBitmapLoaded(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888), 2, 1);
        assertSame(shown, MakeSlimActivity.workingBitmap);
        assertEquals(1, activity.currentValue);
    }

    @Test
    public void doneOpensTheEffectsEditorWithTheShownPhoto() throws Exception {
        MakeSlimActivity activity = start(barPhoto(90));
        View image = activity.findViewById(R.id.customsizeimageview);
        activity.findViewById(R.id.slim_done).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditEffectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(PickImageActivity.tempBitmap);
        Bitmap result = MakeSlimActivity.processedBitmap;
        // The shown photo, cropped to its content: the view's size.
        assertEquals(image.getWidth(), result.getWidth());
        assertEquals(image.getHeight(), result.getHeight());
        assertEquals(Color.BLACK, result.getPixel(image.getWidth() / 2, 10));
        assertEquals(Color.WHITE, result.getPixel(5, 10));
    }

    @Test
    public void rotateTurnsThePhotoAQuarterPerPressAndRebuildsTheEditor() throws Exception {
        // 200x100 with a dark block in its top-left corner.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        for (int i = 0; i < 100; i++) {
            photo.setPixel(i % 10, i / 10, Color.BLACK);
        }
        MakeSlimActivity activity = start(photo);
        ImageView image = activity.findViewById(R.id.customsizeimageview);
        View editLayout = activity.findViewById(R.id.editlayout);

        View firstOverlay = SlimBodyEditor.overlayView;
        MakeSlimActivity.Editor firstEditor = activity.editor;
        activity.findViewById(R.id.reset_image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(100, shown.getWidth());
        assertEquals(200, shown.getHeight());
        assertEquals(Color.BLACK, shown.getPixel(95, 5));
        assertTrue(image.getHeight() > image.getWidth());
        assertNull(firstOverlay.getParent());
        assertSame(editLayout, SlimBodyEditor.overlayView.getParent());
        assertNotSame(firstEditor, activity.editor);

        activity.findViewById(R.id.reset_image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(Color.BLACK, shown.getPixel(195, 95));
        assertEquals(Color.WHITE, shown.getPixel(5, 5));

        // An applied step is the turned photo itself: the next press turns it one more quarter.
        clickAndWait(activity, R.id.slim_apply, 1);
        activity.findViewById(R.id.reset_image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(100, shown.getWidth());
        assertEquals(Color.BLACK, shown.getPixel(4, 195));
    }

    @Test
    public void turningTheDeviceRecreatesTheScreenOnTheSamePhoto() {
        Bitmap photo = barPhoto(90);
        PickImageActivity.cameraBitmap = null;
        PickImageActivity.tempBitmap = photo;
        ActivityController<MakeSlimActivity> screen = Robolectric.buildActivity(MakeSlimActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertArrayEquals(pixels(photo), pixels(MakeSlimActivity.workingBitmap));
        assertNotSame(photo, MakeSlimActivity.workingBitmap);
    }

    // Opens the slim screen the way the picker does and lets the posted view set-up and the
    // editor built 100 ms later run.
    private static MakeSlimActivity start(Bitmap photo) {
        PickImageActivity.cameraBitmap = null;
        PickImageActivity.tempBitmap = photo;
        MakeSlimActivity activity = Robolectric.buildActivity(MakeSlimActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MakeSlimActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    // A white 200x200 photo with a black bar 20 px wide from left, top to bottom.
    private static Bitmap barPhoto(int left) {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        for (int y = 0; y < 200; y++) {
            for (int x = left; x < left + 20; x++) {
                photo.setPixel(x, y, Color.BLACK);
            }
        }
        return photo;
    }

    // The handle reads its points from the last draw, as on screen, so each touch follows a draw.
    private static void drawAndTouch(View overlay, int action, float x, float y) {
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        overlay.dispatchTouchEvent(event);
        event.recycle();
    }

    // Clicks, then waits for the loader thread to post the step back and onBitmapLoaded to take it.
    private static void clickAndWait(MakeSlimActivity activity, int id, int step) throws InterruptedException {
        activity.findViewById(id).performClick();
        for (int i = 0; i < 250 && activity.currentValue != step; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(step, activity.currentValue);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    // Pixels of row y (of a 200 px wide photo) darker than mid grey.
    private static int darkCount(int[] pixels, int y) {
        int count = 0;
        for (int x = 0; x < 200; x++) {
            if (Color.red(pixels[y * 200 + x]) < 128) {
                count++;
            }
        }
        return count;
    }
}
