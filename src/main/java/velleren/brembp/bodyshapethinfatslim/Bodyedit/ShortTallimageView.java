/*
 * Shows a bitmap centred in the view and stretches the middle three of five segments chosen with
 * draggable bands. setBitmap fits the image to 95% of the view, caches it as "original" and builds
 * a matrix from view to bitmap coordinates. setStretchType builds the band and circle handles over
 * the image rectangle, so it needs setBitmap first. setStretchFactor rebuilds the image from the
 * cached original each time, so factors set one after another replace each other rather than
 * compound. Touches go to the handles, and every touch redraws the view.
 */
package velleren.brembp.bodyshapethinfatslim.Bodyedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import velleren.brembp.bodyshapethinfatslim.R;
import velleren.brembp.bodyshapethinfatslim.utils.BitmapScaler;

public class ShortTallimageView extends View {

    private Bitmap displayBitmap;
    private RectF cropRect;
    private int viewWidth;

    private int viewHeight;

    private RectF[] stretchRects;
    private float stretchFactor;

    // 301: vertical stretch, 302: horizontal stretch, 303: scale handle
    private int stretchType;

    private Paint strokePaint;
    private LineHandles lineHandles;
    private boolean active;
    private ScaleDragHandle scaleHandle;

    private BitmapCache cache;
    private Matrix matrix;

    /**
     * Side in pixels of the square, centred in the view, that sizes the circle handle.
     */
    private int rectSize = 200;

    public ShortTallimageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    public ShortTallimageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public ShortTallimageView(Context context) {
        super(context);
        setup(context);
    }

    private void setup(Context context) {
        // Placeholder image drawn until setBitmap replaces it.
        displayBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_background);
        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#00E91E63"));
        strokePaint.setStrokeWidth(5);
        strokePaint.setStyle(Paint.Style.STROKE);

        cache = BitmapCache.getInstance();
    }


    /**
     * The first and last segments keep their width, and the middle three are scaled in x by
     * factor. Each part is drawn right after the one before it, at its own width.
     */
    public Bitmap stretchHorizontally(Bitmap bmp, RectF[] rects, float factor) {
        int height = bmp.getHeight();
        Bitmap part = null;
        Matrix mat = new Matrix();

        //map rects to new dimensions
        RectF[] newRects = new RectF[rects.length];
        for (int i = 0; i < rects.length; i++) {
            // Index 0 and the last index are the outer segments, which are never scaled.
            if (i == 0 || i >= rects.length - 1)
                mat.setScale(1f, 1f);
            else
                mat.setScale(factor, 1f);

            RectF rect = rects[i];
            RectF target = new RectF();
            mat.mapRect(target, rect);
            newRects[i] = target;
        }

        //get the new width
        float newWidth = 0;
        for (RectF rect : newRects) {
            // Five 100 px segments at factor 1.2 give 100 + 3 × 120 + 100 = 560 px.
            newWidth += Math.round(rect.width());
        }
        Bitmap output = Bitmap.createBitmap((int) (newWidth), height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        int left = 0;
        for (int i = 0; i < newRects.length; i++) {

            if (i == 0 || i >= newRects.length - 1)
                mat.setScale(1f, 1f);
            else
                mat.setScale(factor, 1f);

            RectF rect = rects[i];

            // Source coordinates are cast to whole pixels before cutting, and each part is scaled
            // by mat with filtering.
            part = Bitmap.createBitmap(bmp, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height(), mat, true);
            canvas.drawBitmap(part, left, 0, null);
            left += part.getWidth();
        }

        if (part != null && !part.isRecycled()) {
            part.recycle();
        }

        System.gc();

        return output;
    }

    public void restoreOriginal() {
        displayBitmap = cache.getBitmap("original");
        invalidate();
    }

    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }


    /**
     * Works like stretchHorizontally along y: the outer segments keep their height and the middle
     * three scale. Five 100 px segments at 0.8 give 100 + 3 × 80 + 100 = 440.
     */
    public Bitmap stretchVertically(Bitmap bmp, RectF[] rects, float factor) {
        int width = bmp.getWidth();
        Bitmap part = null;
        Matrix mat = new Matrix();


        //map rects to new dimensions
        RectF[] newRects = new RectF[rects.length];
        mat.setScale(1, factor);
        for (int i = 0; i < rects.length; i++) {
            if (i == 0 || i >= rects.length - 1)
                mat.setScale(1f, 1f);
            else
                mat.setScale(1f, factor);

            RectF rect = rects[i];
            RectF newRect = new RectF();
            mat.mapRect(newRect, rect);
            newRects[i] = newRect;
        }

        //get the new height
        int newHeight = 0;
        for (RectF rect : newRects) {
            // Rounded as the parts are; a part is cut at a whole height before it is scaled, so
            // it is never taller than this and none is cut off.
            newHeight += Math.round(rect.height());
        }

        Bitmap output = Bitmap.createBitmap(width, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        int top = 0;
        for (int i = 0; i < newRects.length; i++) {

            if (i == 0 || i >= newRects.length - 1)
                mat.setScale(1f, 1f);
            else
                mat.setScale(1f, factor);

            RectF rect = rects[i];
            // Each part goes below the one before it, stacked from the top.
            part = Bitmap.createBitmap(bmp, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height(), mat, true);
            canvas.drawBitmap(part, 0, top, null);
            top += part.getHeight();
        }

        if (part != null && !part.isRecycled()) {
            part.recycle();
        }

        System.gc();

        return output;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (displayBitmap != null) {
            // The image is recentred by its current size, so a stretched result stays centred in
            // the view.
            int left = viewWidth / 2 - displayBitmap.getWidth() / 2;
            int top = viewHeight / 2 - displayBitmap.getHeight() / 2;
            canvas.drawBitmap(displayBitmap, left, top, null);
        }

        if (cropRect != null && active) {
            canvas.drawRect(cropRect, strokePaint);
        }
        if (stretchType == 303)
            if (scaleHandle != null)
                scaleHandle.drawHandle(canvas);

        if (lineHandles != null && active)
            lineHandles.drawLines(canvas);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The circle handle receives events only in mode 303. LineHandles itself ignores events
        // outside 301 and 302.
        if (stretchType == 303)
            if (scaleHandle != null)
                scaleHandle.onTouch(event);

        if (lineHandles != null)
            lineHandles.onTouch(event);

        invalidate();
        // Returning true consumes the down event, which Android requires before it delivers the
        // move and up events of that gesture.
        return true;
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);


        viewWidth = xNew;
        viewHeight = yNew;
    }


    public void setBitmap(Bitmap bitmap) {

        // Relies on viewWidth and viewHeight from measurement, so the view must be laid out first.
        displayBitmap = BitmapScaler.cropOrFit(bitmap, (int) (viewWidth * 0.95f), (int) (viewHeight * 0.95f), BitmapScaler.ScaleMode.FIT);

        Bitmap temp = Bitmap.createBitmap(displayBitmap.getWidth(), displayBitmap.getHeight(), Bitmap.Config.ARGB_8888);


        int left = getWidth() / 2 - displayBitmap.getWidth() / 2;
        int top = getHeight() / 2 - displayBitmap.getHeight() / 2;

        // Screen-space rectangle of the centred image. It bounds the dividers and contains the
        // circle's drag.
        cropRect = new RectF(left, top, left + displayBitmap.getWidth(), top + displayBitmap.getHeight());

        cache.putBitmap("original", displayBitmap);
        cache.putBitmap("temp", temp);


        matrix = new Matrix();
        // Maps view coordinates to bitmap pixels: with the image at left 40 and top 120, a band
        // centre at y 320 becomes row 200.
        matrix.setTranslate(-cropRect.left, -cropRect.top);
    }

    public void setStretchFactor(float factor) {
        // Factors outside 0.75 to 1.25 are ignored, but the view still redraws.
        if (factor <= 1.25f && factor >= 0.75f) {
            stretchFactor = factor;

            // Reading the cached original on every call keeps each stretch based on the unmodified
            // image. In mode 303 no case matches and nothing changes.
            Bitmap source = cache.getBitmap("original");
            switch (stretchType) {
                case 301:
                    // Segments follow the bands' current positions in view coordinates and are
                    // then mapped into bitmap pixels.
                    stretchRects = lineHandles.getSegments();
                    RectF[] copy = new RectF[stretchRects.length];

                    for (int i = 0; i < stretchRects.length; i++) {
                        RectF mappedRect = new RectF();
                        matrix.mapRect(mappedRect, stretchRects[i]);
                        copy[i] = mappedRect;
                    }

                    displayBitmap = stretchVertically(source, copy, stretchFactor);
                    break;

                case 302:

                    stretchRects = lineHandles.getSegments();
                    copy = new RectF[stretchRects.length];

                    for (int i = 0; i < stretchRects.length; i++) {
                        RectF mappedRect = new RectF();
                        matrix.mapRect(mappedRect, stretchRects[i]);
                        copy[i] = mappedRect;
                    }

                    displayBitmap = stretchHorizontally(source, copy, stretchFactor);
                    break;
            }
        }

        invalidate();
    }

    public void setStretchType(int type) {
        this.stretchType = type;

        // Both handles are rebuilt on every call, so divider positions and circle placement reset
        // to their defaults. Needs cropRect from setBitmap.
        lineHandles = new LineHandles(getContext(), cropRect, stretchType);
        // A rectSize square centred in the view sizes the circle, and cropRect is the area its
        // centre must stay inside.
        scaleHandle = new ScaleDragHandle(getContext(), new Rect(getWidth() / 2 - rectSize / 2,getHeight() / 2 - rectSize / 2, getWidth() / 2+ rectSize / 2, getHeight() / 2 + rectSize / 2), cropRect);

        invalidate();
    }
}
