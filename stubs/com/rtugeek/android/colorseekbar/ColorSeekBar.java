/*
 * Small replacement for the ColorSeekBar widget, which no registry here serves: a horizontal bar
 * blended through seed colours with a round thumb. A touch or drag moves the thumb and reports
 * the colour under it.
 */
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private int[] colors = {Color.BLACK, Color.WHITE};
    // Heights are in dp, as the callers pass them.
    private float barHeight = 4f;
    private float thumbHeight = 20f;
    // Thumb position along the bar, 0 at the left end and 1 at the right end.
    private float position = 0f;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context) {
        super(context);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reads the seed colours from an array resource. */
    public void setColorSeeds(int arrayResId) {
        TypedArray array = getResources().obtainTypedArray(arrayResId);
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0);
        }
        array.recycle();
        invalidate();
    }

    public void setBarHeight(float barHeight) {
        this.barHeight = barHeight;
        invalidate();
    }

    public void setThumbHeight(float thumbHeight) {
        this.thumbHeight = thumbHeight;
        requestLayout();
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbHeight * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    // The bar runs between the thumb's centre at either end, so the thumb never leaves the view.
    private float barLeft() {
        return getPaddingLeft() + thumbHeight * density / 2;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbHeight * density / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = barLeft();
        float right = barRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float halfBar = barHeight * density / 2;

        paint.setShader(colors.length > 1
                ? new LinearGradient(left, 0, right, 0, colors, null, Shader.TileMode.CLAMP) : null);
        paint.setColor(colors[0]);
        canvas.drawRoundRect(left, centerY - halfBar, right, centerY + halfBar, halfBar, halfBar, paint);

        paint.setShader(null);
        float thumbX = left + position * (right - left);
        float radius = thumbHeight * density / 2;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX, centerY, radius, paint);
        paint.setColor(currentColor());
        canvas.drawCircle(thumbX, centerY, radius * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float left = barLeft();
            float right = barRight();
            float x = Math.max(left, Math.min(right, event.getX()));
            position = right > left ? (x - left) / (right - left) : 0f;
            invalidate();
            if (listener != null) {
                // The bar position is reported as 0..100; there is no alpha bar, so its position
                // is 0.
                listener.onColorChangeListener(Math.round(position * 100), 0, currentColor());
            }
        }
        // Taking the whole gesture lets the moves after the down arrive here.
        return true;
    }

    /** The colour under the thumb, blended between the two neighbouring seeds. */
    private int currentColor() {
        if (colors.length == 1) {
            return colors[0];
        }
        float scaled = position * (colors.length - 1);
        int index = Math.min((int) scaled, colors.length - 2);
        float t = scaled - index;
        int from = colors[index];
        int to = colors[index + 1];
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
