/*
 * Drives ImageEditEffectActivity under Robolectric with native graphics, so drawing and pixel
 * reads are real. Each test puts a flat-coloured bitmap into one of the three editors' static
 * processedBitmap fields and starts the activity. It then acts through clicks, dialogs and
 * synthetic drags, and checks either the live layout capture or the JPEG that the save writes.
 * save() clicks save, runs the main looper and decodes the file named by the ImagePath extra of
 * the next started activity. Colours are compared with a per-channel tolerance because the saved
 * file is JPEG-compressed.
 */
package velleren.brembp.bodyshapethinfatslim.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import velleren.brembp.bodyshapethinfatslim.R;
import velleren.brembp.bodyshapethinfatslim.Sticker.Textsticker.TextStickerView;

/** The effects editor (text, stickers, drawing) on an editor's result, and its save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsEditorTest {

    /**
     * PHOTO fills every test photo. RED is the colour the tests expect under a drawn stroke and in
     * the sticker's remove handle.
     */
    private static final int PHOTO = 0xFF80C0A0, RED = 0xFFF44336;

    /**
     * Static fields outlive an activity, so they are reset before each test; otherwise the editor
     * could pick up a bitmap or sticker left by an earlier test.
     */
    @Before
    public void clearShared() {
        MakeSlimActivity.processedBitmap = null;
        MakeMeFatActivity.processedBitmap = null;
        MakeTallShortActivity.processedBitmap = null;
        ImageEditEffectActivity.currentStickerView = null;
    }

    @Test
    public void slimResultIsSavedInTheAppFolderAndPreviewed() throws Exception {
        Bitmap photo = photo();
        MakeSlimActivity.processedBitmap = photo;
        ImageEditEffectActivity activity = start();
        assertSame(photo, shown(activity));

        // The file name's number must lie between the clock read before and after the save, which
        // shows the name is stamped with the save time.
        long before = System.currentTimeMillis();
        Bitmap jpeg = save(activity);
        assertColor(PHOTO, jpeg.getPixel(160, 100));
        Intent next = shadowOf(activity).getNextStartedActivity();
        File file = new File(next.getStringExtra("ImagePath"));
        assertEquals(PhotoPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Body Shape Retouch Editor"), file.getParentFile());
        Matcher name = Pattern.compile("Bodyshaperetoucheditor_(\\d+)\\.jpg").matcher(file.getName());
        assertTrue(file.getName(), name.matches());
        long millis = Long.parseLong(name.group(1));
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        // A finished save closes the editor and drops the slim editor's shared bitmap.
        assertTrue(activity.isFinishing());
        assertNull(MakeSlimActivity.processedBitmap);
    }

    @Test
    public void resultOfTheFatAndTheTallShortEditorIsShown() {
        Bitmap fat = photo();
        MakeMeFatActivity.processedBitmap = fat;
        assertSame(fat, shown(start()));
        // Clearing the fat bitmap leaves only the tall/short one set, so the shown bitmap can come
        // only from it.
        MakeMeFatActivity.processedBitmap = null;
        Bitmap tall = photo();
        MakeTallShortActivity.processedBitmap = tall;
        assertSame(tall, shown(start()));
    }

    @Test
    public void textFromTheDialogIsSavedAndEmptyTextOnlyToasts() throws Exception {
        MakeSlimActivity.processedBitmap = photo();
        ImageEditEffectActivity activity = start();
        ViewGroup mainLayout = activity.findViewById(R.id.main_layout);
        activity.findViewById(R.id.addtext).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the field still empty, add only toasts and keeps the dialog open.
        dialog.findViewById(R.id.addtext_btn).performClick();
        assertEquals("Add Text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Still three children means no sticker was added; the text sticker later becomes the
        // fourth child, index 3.
        assertEquals(3, mainLayout.getChildCount());

        ((EditText) dialog.findViewById(R.id.edit_add_Text)).setText("HELLO");
        dialog.findViewById(R.id.addtext_btn).performClick();
        idle();
        assertFalse(dialog.isShowing());
        TextStickerView sticker = (TextStickerView) mainLayout.getChildAt(3);
        assertEquals("HELLO", sticker.editText.getText().toString());

        // Deselected, a tap on the text selects the sticker again and opens the font bar.
        activity.deselectStickers();
        // Hiding the font bar first makes its VISIBLE state afterwards proof that the tap reopened
        // it.
        ImageEditEffectActivity.fontLayout.setVisibility(View.GONE);
        int[] at = new int[2];
        sticker.editText.getLocationInWindow(at);
        // The centre of the text in window coordinates; a drag that starts and ends there acts as
        // a tap.
        float x = at[0] + sticker.editText.getWidth() / 2f, y = at[1] + sticker.editText.getHeight() / 2f;
        drag(activity, x, y, x, y);
        assertSame(sticker, ImageEditEffectActivity.currentStickerView);
        assertEquals(View.VISIBLE, sticker.removeIcon.getVisibility());
        assertEquals(View.VISIBLE, ImageEditEffectActivity.fontLayout.getVisibility());

        Bitmap jpeg = save(activity);
        // dark counts pixels whose channels sum below 150. PHOTO sums to 128+192+160 = 480, so
        // only drawn text falls below it, and more than 100 such pixels shows the text reached the
        // JPEG.
        int dark = 0, red = 0;
        for (int py = 0; py < jpeg.getHeight(); py++) {
            for (int px = 0; px < jpeg.getWidth(); px++) {
                int c = jpeg.getPixel(px, py);
                dark += Color.red(c) + Color.green(c) + Color.blue(c) < 150 ? 1 : 0;
                red += near(RED, c) ? 1 : 0;
            }
        }
        assertTrue("dark pixels " + dark, dark > 100);
        // The handles (the remove handle is this red) stay out of the saved image.
        assertEquals(0, red);
    }

    @Test
    public void stickerIsSavedWhereDraggedWithoutBorderOrIcons() throws Exception {
        MakeSlimActivity.processedBitmap = photo();
        ImageEditEffectActivity activity = start();
        activity.findViewById(R.id.addsticker).performClick();
        idle();
        RecyclerView list = activity.findViewById(R.id.sticker_list_view);
        list.getChildAt(0).findViewById(R.id.pip_tiny).performClick();
        idle();
        // The sticker's colour is taken from pixel (48, 48) of the first asset, the centre of the
        // 96 px sticker.
        int stickerColour = BitmapFactory.decodeStream(activity.getAssets().open(activity.assetNames[0])).getPixel(48, 48);

        // The 96 px sticker starts in the middle of the layout and is dragged 80 left and 40 up.
        View mainLayout = activity.findViewById(R.id.main_layout);
        int[] at = new int[2];
        mainLayout.getLocationInWindow(at);
        float cx = mainLayout.getWidth() / 2f, cy = mainLayout.getHeight() / 2f;
        drag(activity, at[0] + cx, at[1] + cy, at[0] + cx - 80, at[1] + cy - 40);
        // The sticker's top-left after the drag is the layout centre, minus the drag, minus half
        // the sticker. With cx = 160 that gives left = 160 - 80 - 48 = 32.
        int left = (int) cx - 80 - 48, top = (int) cy - 40 - 48;
        Bitmap screen = activity.captureMainLayout();
        // In the live capture, 9 px left of the corner is the red remove handle and 1 px above
        // left + 20 is the white border. The JPEG checks below need those same spots to show the
        // photo.
        assertColor(RED, screen.getPixel(left - 9, top));
        assertColor(Color.WHITE, screen.getPixel(left + 20, top - 1));

        // The saved JPEG is trimmed to the photo, so a layout row y is JPEG row y - photoTop.
        int photoTop = photoTop(activity);
        Bitmap jpeg = save(activity);
        assertColor(stickerColour, jpeg.getPixel(left + 48, top + 48 - photoTop));
        assertColor(PHOTO, jpeg.getPixel((int) cx, (int) cy - photoTop));
        assertColor(PHOTO, jpeg.getPixel(left - 9, top - photoTop));
        assertColor(PHOTO, jpeg.getPixel(left + 20, top - 1 - photoTop));
        assertColor(PHOTO, jpeg.getPixel(left + 96 + 9, top + 96 - photoTop));

        // A drag that misses the sticker is not taken by it: it moves the photo below.
        drag(activity, at[0] + cx + 60, at[1] + cy + 60, at[0] + cx + 90, at[1] + cy + 60);
        // The 30 px sideways drag, from +60 to +90, ends up as saved_projection's translationX,
        // within 1 px.
        assertEquals(30f, activity.findViewById(R.id.saved_projection).getTranslationX(), 1f);
    }

    @Test
    public void strokesAreSavedInTheirColourAndUndoRedoClearWork() throws Exception {
        MakeSlimActivity.processedBitmap = photo();
        ImageEditEffectActivity activity = start();
        activity.findViewById(R.id.paint_draw).performClick();
        // With no strokes yet, undo and redo must do nothing, and in particular must not close the
        // editor.
        activity.findViewById(R.id.undo_btn).performClick();
        activity.findViewById(R.id.redo_btn).performClick();
        assertFalse(activity.isFinishing());
        ((SeekBar) activity.findViewById(R.id.opacity_seek)).setProgress(255);

        View mainLayout = activity.findViewById(R.id.main_layout);
        int[] at = new int[2];
        mainLayout.getLocationInWindow(at);
        // A stroke along the layout's middle row from x 40 to 280 covers x 160, the pixel checked
        // after each step.
        int y = mainLayout.getHeight() / 2;
        drag(activity, at[0] + 40, at[1] + y, at[0] + 280, at[1] + y);
        assertColor(RED, activity.captureMainLayout().getPixel(160, y));
        activity.findViewById(R.id.undo_btn).performClick();
        assertColor(PHOTO, activity.captureMainLayout().getPixel(160, y));
        activity.findViewById(R.id.redo_btn).performClick();
        assertColor(RED, activity.captureMainLayout().getPixel(160, y));
        // A second stroke, 40 px higher, lets reset be checked on two strokes at once, where undo
        // removed only one.
        drag(activity, at[0] + 40, at[1] + y - 40, at[0] + 280, at[1] + y - 40);
        activity.findViewById(R.id.reset_btn).performClick();
        Bitmap cleared = activity.captureMainLayout();
        assertColor(PHOTO, cleared.getPixel(160, y));
        assertColor(PHOTO, cleared.getPixel(160, y - 40));

        // A stroke drawn after reset must still be saved; its JPEG row is the layout row minus
        // photoTop.
        drag(activity, at[0] + 40, at[1] + y + 30, at[0] + 280, at[1] + y + 30);
        int photoTop = photoTop(activity);
        assertColor(RED, save(activity).getPixel(160, y + 30 - photoTop));
    }

    @Test
    public void photoKeepsItsPlaceWhicheverBarIsShownSoStrokesAndStickersStayOnIt() throws Exception {
        // A 300x600 portrait, unlike the landscape photo(), so bar changes have vertical room to
        // shift it.
        Bitmap portrait = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
        portrait.eraseColor(PHOTO);
        MakeSlimActivity.processedBitmap = portrait;
        ImageEditEffectActivity activity = start();
        Rect photo = photoInWindow(activity);
        activity.findViewById(R.id.addsticker).performClick();
        idle();
        // Opening the sticker bar must leave the photo's window rectangle unchanged.
        assertEquals(photo, photoInWindow(activity));
        // The sticker is put on the middle of the layout, where the photo's middle is.
        ((RecyclerView) activity.findViewById(R.id.sticker_list_view)).getChildAt(0).findViewById(R.id.pip_tiny).performClick();
        int stickerColour = BitmapFactory.decodeStream(activity.getAssets().open(activity.assetNames[0])).getPixel(48, 48);
        // Closing the sticker bar and opening the drawing bar is a second layout change the photo
        // must survive.
        activity.findViewById(R.id.close_sticker).performClick();
        activity.findViewById(R.id.paint_draw).performClick();
        idle();
        assertEquals(photo, photoInWindow(activity));
        ((SeekBar) activity.findViewById(R.id.opacity_seek)).setProgress(255);
        // A row 7/8 down the photo stays clear of the sticker, which sits at the photo's middle.
        int y = photo.top + photo.height() * 7 / 8;
        drag(activity, photo.left + 5, y, photo.right - 5, y);
        activity.findViewById(R.id.draw_cancel).performClick();
        idle();
        assertEquals(photo, photoInWindow(activity));

        Bitmap jpeg = save(activity);
        assertColor(RED, jpeg.getPixel(photo.width() / 2, y - photo.top));
        assertColor(stickerColour, jpeg.getPixel(photo.width() / 2, photo.height() / 2));
        // The point halfway between the stroke row and the sticker's bottom edge (half height +
        // 48) must show the photo. For a 600 px tall photo that is (525 + 348) / 2 = 436.
        assertColor(PHOTO, jpeg.getPixel(photo.width() / 2, (y - photo.top + photo.height() / 2 + 48) / 2));

        activity.findViewById(R.id.addtext).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_add_Text)).setText("A");
        dialog.findViewById(R.id.addtext_btn).performClick();
        idle();
        // Adding text opens the font bar, the third bar the photo must not move for.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.font_layout).getVisibility());
        assertEquals(photo, photoInWindow(activity));
    }

    @Test
    public void backAsksBeforeLeaving() {
        MakeTallShortActivity.processedBitmap = photo();
        ImageEditEffectActivity activity = start();
        activity.findViewById(R.id.imageViewBack).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit without saving this projection?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Declining keeps the editor open and its source bitmap alive.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertNotNull(MakeTallShortActivity.processedBitmap);

        activity.findViewById(R.id.imageViewBack).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming closes the editor and clears the tall/short editor's shared bitmap.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(MakeTallShortActivity.processedBitmap);
    }

    /**
     * A 320x200 landscape test photo filled with PHOTO, so any other colour in a check comes from
     * an effect.
     */
    private static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        return photo;
    }

    private static ImageEditEffectActivity start() {
        // setup() runs the activity to resumed, and visible() shows its window so window positions
        // and touch dispatch work; idle() then runs work the activity posted.
        ImageEditEffectActivity activity = Robolectric.buildActivity(ImageEditEffectActivity.class).setup().visible().get();
        idle();
        return activity;
    }

    private static Bitmap shown(Activity activity) {
        // Assumes the image holds a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.saved_projection)).getDrawable()).getBitmap();
    }

    /**
     * The photo's rectangle in window coordinates, compared as each bar is shown.
     */
    private static Rect photoInWindow(Activity activity) {
        View image = activity.findViewById(R.id.saved_projection);
        int[] at = new int[2];
        image.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + image.getWidth(), at[1] + image.getHeight());
    }

    // The photo, centred, fills the layout's width; the save trims the white above and below it.
    private static int photoTop(Activity activity) {
        return activity.findViewById(R.id.saved_projection).getTop();
    }

    private static Bitmap save(ImageEditEffectActivity activity) throws IOException {
        activity.findViewById(R.id.save_img).performClick();
        idle();
        // peek leaves the intent queued, so a test can still take it with getNextStartedActivity
        // after saving; a save that starts nothing fails here.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        assertNotNull(next);
        try (FileInputStream in = new FileInputStream(next.getStringExtra("ImagePath"))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Down, a move to the midpoint, a move to the end and up. Start equals end gives a tap.
     */
    private static void drag(Activity activity, float x0, float y0, float x1, float y1) {
        touch(activity, MotionEvent.ACTION_DOWN, x0, y0);
        touch(activity, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(activity, MotionEvent.ACTION_MOVE, x1, y1);
        touch(activity, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event takes the current uptime as both its down and event time; the idle after it
        // lets handlers finish before the next event.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private static void idle() {
        // Advances the paused main looper by 100 ms, running tasks posted with delays up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Alpha is ignored and each channel may differ by up to 29. For example, red 0x9A against
     * PHOTO's 0x80 is 26 off and still counts as near.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 30
                && Math.abs(Color.green(expected) - Color.green(actual)) < 30
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 30;
    }

    private static void assertColor(int expected, int actual) {
        assertTrue(String.format("expected %08x, was %08x", expected, actual), near(expected, actual));
    }
}
