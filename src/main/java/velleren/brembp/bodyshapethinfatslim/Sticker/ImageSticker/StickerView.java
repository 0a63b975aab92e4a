/*
 * Keeps a list of DrawableStickers, with at most one current sticker that gets the border and
 * icons. A press first checks the current sticker's two icons, then hit-tests stickers from the
 * top one down; the press decides the mode that later moves follow. Dragging adds each small
 * finger step to the sticker's matrix. Scale-and-turn instead rebuilds the matrix on each move
 * from a copy taken at the press.
 */
package velleren.brembp.bodyshapethinfatslim.Sticker.ImageSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the image stickers over the photo. The selected sticker shows a border, a remove icon on
 * its first corner and a scale-and-turn icon on the opposite corner. Touches that miss every
 * sticker are not consumed, so they reach the views below.
 */
public class StickerView extends View {

    /**
     * Set on each press and read on each move; NONE makes moves change nothing.
     */
    private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;

    private final ArrayList<DrawableSticker> stickers = new ArrayList<>();
    private DrawableSticker currentSticker;
    private boolean showBorder = true, showIcons = true;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Serves both as the drawn radius of the icons and as the hit radius for presses on them.
     */
    private final float iconRadius;

    private int mode = NONE;
    /**
     * In DRAG, downX and downY hold the last finger point and move with it. In SCALE_ROTATE they
     * stay at the press point, and centerX and centerY hold the sticker's centre at that press.
     */
    private float downX, downY, centerX, centerY;
    private final Matrix downMatrix = new Matrix();

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconRadius = 12 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        iconPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    // A new sticker is centred, shrunk to fit half the view if it is larger, and selected.
    public void addSticker(DrawableSticker sticker) {
        float width = sticker.drawable.getBounds().width();
        float height = sticker.drawable.getBounds().height();
        // A 600x300 sticker in a 1000x800 view gets 800 / 2 / 600 ≈ 0.67, so its long side becomes
        // 400. A 200x100 sticker gives 2, which min caps at 1, so small stickers are never
        // enlarged.
        float scale = Math.min(1f, Math.min(getWidth(), getHeight()) / 2f / Math.max(width, height));
        sticker.matrix.setTranslate((getWidth() - width) / 2f, (getHeight() - height) / 2f);
        // Scaling about the view centre after centring the sticker keeps it centred.
        sticker.matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        showBorder = true;
        showIcons = true;
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
    }

    // The sticker's corners in view coordinates: top-left, top-right, bottom-right, bottom-left.
    private float[] corners(DrawableSticker sticker) {
        float width = sticker.drawable.getBounds().width();
        float height = sticker.drawable.getBounds().height();
        float[] points = {0, 0, width, 0, width, height, 0, height};
        sticker.matrix.mapPoints(points);
        return points;
    }

    private boolean onIcon(float iconX, float iconY, float x, float y) {
        return Math.hypot(x - iconX, y - iconY) <= iconRadius;
    }

    // The topmost sticker under the point, found by mapping the point back into sticker pixels.
    private DrawableSticker stickerAt(float x, float y) {
        Matrix inverse = new Matrix();
        for (int i = stickers.size() - 1; i >= 0; i--) {
            DrawableSticker sticker = stickers.get(i);
            float[] point = {x, y};
            sticker.matrix.invert(inverse);
            inverse.mapPoints(point);
            // The bounds run from 0,0 to the drawable's intrinsic size, as DrawableSticker sets
            // them.
            if (sticker.drawable.getBounds().contains((int) point[0], (int) point[1])) {
                return sticker;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clears the mode left by the previous gesture.
                mode = NONE;
                // The icons only react while they are shown.
                if (currentSticker != null && showIcons) {
                    float[] corners = corners(currentSticker);
                    // The remove icon is tested first, so where the two icons overlap on a tiny
                    // sticker, the press removes it.
                    if (onIcon(corners[0], corners[1], x, y)) {
                        stickers.remove(currentSticker);
                        currentSticker = null;
                        invalidate();
                        return true;
                    }
                    if (onIcon(corners[4], corners[5], x, y)) {
                        mode = SCALE_ROTATE;
                        downMatrix.set(currentSticker.matrix);
                        // The midpoint of the diagonal from the top-left to the bottom-right
                        // corner is the centre, even after turning or scaling.
                        centerX = (corners[0] + corners[4]) / 2f;
                        centerY = (corners[1] + corners[5]) / 2f;
                        downX = x;
                        downY = y;
                        return true;
                    }
                }
                DrawableSticker touched = stickerAt(x, y);
                if (touched == null) {
                    // Returning false on the press means this view gets no further events of that
                    // gesture.
                    return false;
                }
                currentSticker = touched;
                showBorder = true;
                showIcons = true;
                mode = DRAG;
                downX = x;
                downY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Only the step since the last move is added, because downX and downY follow
                    // the finger.
                    currentSticker.matrix.postTranslate(x - downX, y - downY);
                    downX = x;
                    downY = y;
                } else if (mode == SCALE_ROTATE) {
                    // Scale and turn about the centre, by how the finger's distance and angle
                    // from the centre changed since the icon was pressed.
                    float scale = (float) (Math.hypot(x - centerX, y - centerY) / Math.hypot(downX - centerX, downY - centerY));
                    // Screen y grows downward, so a positive angle turns clockwise. A finger moved
                    // from straight right of the centre to straight below it gives 90.
                    float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX) - Math.atan2(downY - centerY, downX - centerX));
                    // Both scale and angle are totals since the press, so they are applied to the
                    // saved matrix. Applying them to the current matrix would compound them on
                    // every move. A finger pressed 100 px from the centre and now 150 px away
                    // gives scale 1.5.
                    currentSticker.matrix.set(downMatrix);
                    currentSticker.matrix.postScale(scale, scale, centerX, centerY);
                    currentSticker.matrix.postRotate(angle, centerX, centerY);
                }
                invalidate();
                break;
        }
        // Up and cancel are consumed too; the mode stays as it is until the next press resets it.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // List order is draw order, so the last added sticker is on top, matching stickerAt's
        // backward search.
        for (DrawableSticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.matrix);
            sticker.drawable.draw(canvas);
            canvas.restore();
        }
        if (currentSticker == null) {
            return;
        }
        float[] corners = corners(currentSticker);
        if (showBorder) {
            for (int i = 0; i < 8; i += 2) {
                // i takes 0, 2, 4 and 6, and the modulo wraps the last edge from corner 6,7 back
                // to corner 0,1, which closes the outline.
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], borderPaint);
            }
        }
        if (showIcons) {
            // Half the circle's radius sets the length of each arm of the glyphs drawn inside it.
            float r = iconRadius / 2f;
            // Remove icon: a red circle with a white X.
            iconPaint.setColor(Color.parseColor("#F44336"));
            canvas.drawCircle(corners[0], corners[1], iconRadius, iconPaint);
            iconPaint.setColor(Color.WHITE);
            canvas.drawLine(corners[0] - r, corners[1] - r, corners[0] + r, corners[1] + r, iconPaint);
            canvas.drawLine(corners[0] - r, corners[1] + r, corners[0] + r, corners[1] - r, iconPaint);
            // Scale-and-turn icon: a blue circle with a white diagonal arrow.
            iconPaint.setColor(Color.parseColor("#2196F3"));
            canvas.drawCircle(corners[4], corners[5], iconRadius, iconPaint);
            iconPaint.setColor(Color.WHITE);
            canvas.drawLine(corners[4] - r, corners[5] - r, corners[4] + r, corners[5] + r, iconPaint);
            // These two short lines form the arrowhead at the arrow's bottom-right end.
            canvas.drawLine(corners[4] + r, corners[5] + r, corners[4], corners[5] + r, iconPaint);
            canvas.drawLine(corners[4] + r, corners[5] + r, corners[4] + r, corners[5], iconPaint);
        }
    }
}
