package velleren.brembp.bodyshapethinfatslim.Bodyedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.FileOutputStream;
import java.io.IOException;

import velleren.brembp.bodyshapethinfatslim.Activities.MakeSlimActivity;
import velleren.brembp.bodyshapethinfatslim.CommonUtil.BitmapLoader;
import velleren.brembp.bodyshapethinfatslim.CommonUtil.CustomSizeImageview;
import velleren.brembp.bodyshapethinfatslim.R;

/**
 * The slim tool of MakeSlimActivity. A circle over the photo marks the part to slim; apply pulls
 * the photo inside it in toward the circle's vertical centre line and writes the result as the
 * next step, main_<n>.png. Apply, undo and redo all bring their step back through BitmapLoader,
 * so MakeSlimActivity.onBitmapLoaded is the one place a step goes on screen.
 */
public class SlimBodyEditor implements MakeSlimActivity.Editor {

    // Draws the circle over the photo. Static, so ImageSwapTask can remove it before the next
    // editor adds its own.
    public static View overlayView;

    private final MakeSlimActivity activity;
    private final CustomSizeImageview imageView;
    private final ScaleDragHandle handle;
    private final SeekBar strengthBar;
    // The last step redo may reach: the one the latest apply wrote, or at the start the current
    // step, whose file a new editor (also the one built after a rotation) writes again.
    private int lastStep;

    public SlimBodyEditor(Bitmap bitmap, MakeSlimActivity activity, CustomSizeImageview imageView) {
        this.activity = activity;
        this.imageView = imageView;
        // The photo on screen is saved as the current step, so undo can come back to it.
        saveStep(bitmap, activity.currentValue);
        lastStep = activity.currentValue;

        // A view rect the size of the handle icon puts the pivot at the circle's centre, and the
        // centre may only be dragged over the photo. The overlay fills editlayout, so its points
        // are editlayout points, like the image view's bounds.
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.fatslim_icon);
        handle = new ScaleDragHandle(activity, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                new RectF(imageView.getLeft(), imageView.getTop(), imageView.getRight(), imageView.getBottom()));
        overlayView = new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                handle.drawHandle(canvas);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                handle.onTouch(event);
                invalidate();
                return true;
            }
        };
        ConstraintLayout editLayout = activity.findViewById(R.id.editlayout);
        editLayout.addView(overlayView, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        strengthBar = activity.findViewById(R.id.slim_strength);
        activity.findViewById(R.id.slim_apply).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                apply();
            }
        });
        activity.findViewById(R.id.slim_undo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SlimBodyEditor.this.activity.currentValue > 0) {
                    loadStep(SlimBodyEditor.this.activity.currentValue - 1);
                }
            }
        });
        activity.findViewById(R.id.slim_redo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SlimBodyEditor.this.activity.currentValue < lastStep) {
                    loadStep(SlimBodyEditor.this.activity.currentValue + 1);
                }
            }
        });
        activity.findViewById(R.id.slim_done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SlimBodyEditor.this.activity.openEditor();
            }
        });
    }

    // Slims the photo on screen inside the circle and saves it as the step after the current one.
    private void apply() {
        Bitmap source = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // The image view's bounds are the photo's bounds, so view points map to bitmap pixels by
        // its position and size.
        float scaleX = source.getWidth() / (float) imageView.getWidth();
        float scaleY = source.getHeight() / (float) imageView.getHeight();
        RectF circle = handle.getCircleBounds();
        float radius = circle.width() / 2f;
        Bitmap slimmed = slim(source,
                (circle.centerX() - imageView.getLeft()) * scaleX, (circle.centerY() - imageView.getTop()) * scaleY,
                radius * scaleX, radius * scaleY, strengthBar.getProgress() / 100f);

        int next = activity.currentValue + 1;
        saveStep(slimmed, next);
        slimmed.recycle();
        activity.mainFileCount = Math.max(activity.mainFileCount, next);
        lastStep = next;
        loadStep(next);
    }

    /**
     * Each pixel inside the ellipse takes its colour from farther out along its row, by
     * 1 + strength * (1 - d²)², with d the distance from the centre over the radius. So the
     * middle is squeezed toward the centre line most, the squeeze fades to nothing at the edge,
     * and no pixel outside changes. Strength up to 1 keeps the rows in order.
     */
    static Bitmap slim(Bitmap source, float centerX, float centerY, float radiusX, float radiusY, float strength) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] result = pixels.clone();

        int top = Math.max(0, (int) (centerY - radiusY));
        int bottom = Math.min(height - 1, (int) (centerY + radiusY) + 1);
        int left = Math.max(0, (int) (centerX - radiusX));
        int right = Math.min(width - 1, (int) (centerX + radiusX) + 1);
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                float dx = (x - centerX) / radiusX;
                float dy = (y - centerY) / radiusY;
                float d2 = dx * dx + dy * dy;
                if (d2 >= 1f) {
                    continue;
                }
                float pull = 1f + strength * (1f - d2) * (1f - d2);
                float sourceX = Math.max(0f, Math.min(width - 1f, centerX + (x - centerX) * pull));
                // Blends the two pixels around sourceX, so the squeezed part stays smooth.
                int x0 = (int) sourceX;
                int x1 = Math.min(x0 + 1, width - 1);
                result[y * width + x] = blend(pixels[y * width + x0], pixels[y * width + x1], sourceX - x0);
            }
        }
        Bitmap slimmed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        slimmed.setPixels(result, 0, width, 0, 0, width, height);
        return slimmed;
    }

    // Mixes each 8-bit channel of two colours: t = 0 gives a, t = 1 gives b.
    private static int blend(int a, int b, float t) {
        int color = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = (a >>> shift) & 0xff;
            int cb = (b >>> shift) & 0xff;
            color |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return color;
    }

    // Reads main_<step>.png off the UI thread; onBitmapLoaded shows it if it still moves on from
    // the current step.
    private void loadStep(int step) {
        BitmapLoader.loadBitmap(activity.currentValue, step, "main_" + step + ".png", activity, activity);
    }

    // Writes one step as main_<step>.png in the app's private files.
    private void saveStep(Bitmap bitmap, int step) {
        try {
            FileOutputStream out = activity.openFileOutput("main_" + step + ".png", Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
