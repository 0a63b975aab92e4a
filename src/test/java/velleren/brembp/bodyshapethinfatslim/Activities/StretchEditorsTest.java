package velleren.brembp.bodyshapethinfatslim.Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import velleren.brembp.bodyshapethinfatslim.R;
import velleren.brembp.bodyshapethinfatslim.utils.BitmapScaler;

/**
 * The fat editor (stretch along x, four vertical lines) and the tall/short editor
 * (stretch along y, four horizontal lines), each on a photo whose first fifth along its stretch
 * axis is red, last fifth blue and the rest green.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StretchEditorsTest {
    private static final Class<?>[] EDITORS = {MakeMeFatActivity.class, MakeTallShortActivity.class};
    private ActivityController<? extends Activity> controller;
    private Activity editor;
    private Bitmap photo;
    private boolean alongX;
    private View view;
    /** The fitted photo's size along the stretch axis, and its start in the view. */
    private int size, start;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PickImageActivity.cameraBitmap = null;
        MakeMeFatActivity.processedBitmap = null;
        MakeTallShortActivity.processedBitmap = null;
    }

    private static void idle(int ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void open(Class<?> editorClass) {
        open(editorClass, 200);
    }

    /** Opens the editor on a photo axis px along its stretch axis and 300 px across it. */
    @SuppressWarnings("unchecked")
    private void open(Class<?> editorClass, int axis) {
        alongX = editorClass == MakeMeFatActivity.class;
        int w = alongX ? axis : 300, h = alongX ? 300 : axis;
        photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.GREEN);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, alongX ? axis / 5f : w, alongX ? h : axis / 5f, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(alongX ? axis * 4 / 5f : 0, alongX ? 0 : axis * 4 / 5f, w, h, paint);
        PickImageActivity.tempBitmap = photo;

        controller = Robolectric.buildActivity((Class<? extends Activity>) editorClass).setup();
        editor = controller.get();
        idle(300);
        view = editor.findViewById(R.id.custom_view);
        int vw = view.getWidth(), vh = view.getHeight();
        Rect fit = BitmapScaler.fitRect(w, h, (int) (0.95f * vw), (int) (0.95f * vh), BitmapScaler.ScaleMode.FIT);
        size = alongX ? fit.width() : fit.height();
        start = alongX ? vw / 2 - fit.width() / 2 : vh / 2 - fit.height() / 2;
    }

    private Bitmap saveAtTopOfSeekBar() {
        SeekBar bar = editor.findViewById(R.id.scale_verticle_range_bar);
        bar.setProgress(bar.getMax());
        return save();
    }

    private Bitmap save() {
        editor.findViewById(R.id.imageView_Save).performClick();
        idle(0);
        assertEquals(ImageEditEffectActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
        return alongX ? MakeMeFatActivity.processedBitmap : MakeTallShortActivity.processedBitmap;
    }

    private void touch(int action, float along) {
        float x = alongX ? along : view.getWidth() / 2f, y = alongX ? view.getHeight() / 2f : along;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Presses the line standing at photo position at along the axis and drags it by d. */
    private void drag(float at, float d) {
        touch(MotionEvent.ACTION_DOWN, start + at);
        touch(MotionEvent.ACTION_MOVE, start + at + d);
        touch(MotionEvent.ACTION_UP, start + at + d);
    }

    /** Pixels of the hue (0 red, 1 green, 2 blue) along the middle line of the stretch axis. */
    private int run(Bitmap b, int hue) {
        int count = 0;
        for (int i = 0; i < (alongX ? b.getWidth() : b.getHeight()); i++) {
            if (hue(alongX ? b.getPixel(i, b.getHeight() / 2) : b.getPixel(b.getWidth() / 2, i)) == hue) {
                count++;
            }
        }
        return count;
    }

    /** Band edges e0 and e3 (in fitted photo pixels) after a stretch by 1.25 of the inner bands. */
    private void assertStretched(Bitmap out, float e0, float e3) {
        float fifth = size / 5f;
        // The saved result is cut to the photo; the five pieces are cut and stacked in whole
        // pixels, each up to one short
        assertEquals(size + 0.25f * (e3 - e0), alongX ? out.getWidth() : out.getHeight(), 3);
        assertEquals(e0 + 1.25f * (fifth - e0), run(out, 0), 2);
        assertEquals(1.25f * 3 * fifth, run(out, 1), 2);
        assertEquals(size - e3 + 1.25f * (e3 - 4 * fifth), run(out, 2), 2);
        assertEquals(255, Color.alpha(out.getPixel(0, 0)));
        assertEquals(255, Color.alpha(out.getPixel(out.getWidth() - 1, out.getHeight() - 1)));
    }

    @Test
    public void seekBarAtTopWidensTheInnerBandsOnlyAndSaveOpensTheEffectsEditor() {
        for (Class<?> editorClass : EDITORS) {
            open(editorClass);
            Bitmap out = saveAtTopOfSeekBar();
            // Outer bands keep their fifth; the other side keeps the fitted size
            assertStretched(out, size / 5f, size * 4 / 5f);
            assertTrue(out.getWidth() < view.getWidth() && out.getHeight() < view.getHeight());
        }
    }

    @Test
    public void turningTheDeviceRecreatesTheEditorOnTheSamePhoto() {
        for (Class<?> editorClass : EDITORS) {
            open(editorClass);
            editor = controller.recreate().get();
            idle(300);
            assertStretched(saveAtTopOfSeekBar(), size / 5f, size * 4 / 5f);
        }
    }

    @Test
    public void draggedLinesMoveTheirBandEdgesButNeverLeaveThePhotoOrCrossANeighbour() {
        int half = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                R.mipmap.fatslim_icon).getWidth() / 2;
        for (Class<?> editorClass : EDITORS) {
            // Long enough for a line to land clear between two others, short enough to stay in the
            // view once stretched
            open(editorClass, 220);
            float fifth = size / 5f;
            // Line 0 out to 1 px inside the photo's start
            drag(fifth, half + 1 - fifth);
            // Refused: line 0 out past the photo's start, line 1 over line 0 to just before its
            // centre, line 3 out past the photo's end (each would leave a band of no width)
            drag(half + 1, -half - 1);
            drag(2 * fifth, half - 2 * fifth);
            drag(4 * fifth, 2 * fifth);
            // Line 3 out to 1 px inside the photo's end
            drag(4 * fifth, fifth - half - 1);
            // Lines 1 and 2 packed after line 0, then refused: line 1 thrown over line 2 in one
            // move, to halfway between lines 2 and 3
            drag(2 * fifth, 3 * half + 2 - 2 * fifth);
            drag(3 * fifth, 5 * half + 3 - 3 * fifth);
            drag(3 * half + 2, (5 * half + 3 + size - half - 1) / 2 - 3 * half - 2);
            assertStretched(saveAtTopOfSeekBar(), half + 1, size - half - 1);
        }
    }

    @Test
    public void rotateButtonTurnsThePhotoAQuarterEachPress() {
        for (Class<?> editorClass : EDITORS) {
            for (int presses = 1; presses <= 2; presses++) {
                open(editorClass);
                for (int i = 0; i < presses; i++) {
                    editor.findViewById(R.id.reset_btn).performClick();
                    idle(300);
                }
                // A later layout pass, as when a banner loads, keeps the turn.
                view.requestLayout();
                idle(0);
                Bitmap out = save();
                Matrix turn = new Matrix();
                turn.postRotate(90 * presses);
                Bitmap expected = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), turn, true);
                assertEquals(expected.getWidth() > expected.getHeight(), out.getWidth() > out.getHeight());
                // The same hue at the middle of each side
                float[][] points = {{0.03f, 0.5f}, {0.97f, 0.5f}, {0.5f, 0.03f}, {0.5f, 0.97f}};
                for (float[] p : points) {
                    assertEquals(hue(at(expected, p)), hue(at(out, p)));
                }
            }
        }
    }

    /** The pixel at a point given as fractions of the size. */
    private static int at(Bitmap b, float[] p) {
        return b.getPixel((int) (p[0] * (b.getWidth() - 1)), (int) (p[1] * (b.getHeight() - 1)));
    }

    /** 0 red, 1 green or 2 blue, whichever is strongest. */
    private static int hue(int c) {
        return Color.red(c) > Color.green(c) && Color.red(c) > Color.blue(c) ? 0 : Color.green(c) > Color.blue(c) ? 1 : 2;
    }
}
