/*
 * Draws a circular handle the size of the icon, placed by a Matrix that presses move and grip
 * drags scale. srcPoints hold the icon rectangle's corners plus a point at half the view rect's
 * size. drawHandle maps them into dstPoints and imageBounds on each draw, and onTouch hit-tests
 * and scales against those stored values, so touches see positions from the last draw. A press on
 * the grip at the circle's right edge starts scaling about the mapped fifth point. A press inside
 * the circle's bounds starts dragging, kept inside the container rectangle. The total scale stays
 * between 0.6 and 3.2.
 */
package velleren.brembp.bodyshapethinfatslim.Bodyedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import velleren.brembp.bodyshapethinfatslim.R;
import velleren.brembp.bodyshapethinfatslim.utils.DisplayUtils;

public class ScaleDragHandle {

    private Paint strokePaint, shadowPaint;
    private float[] srcPoints, dstPoints;
    private RectF srcBounds, imageBounds;

    private Matrix matrix;

    private boolean scaling;
    private boolean dragging;
    private RectF handleRect;
    private float lastX, lastY;
    /**
     * Product of every accepted scale factor, checked against the 0.6 to 3.2 range before each new
     * scale is applied.
     */
    private float scale = 1f;
    private Context context;
    private Rect viewRect;
    private RectF containerRect;
    private boolean showHandle = true;
    /**
     * Vertical middle of the circle, set by drawHandle. It stays 0 until the first draw, which
     * puts the grip hit area at the top.
     */
    private float handleY;
    private float iconWidth, iconHeight;
    private Bitmap handleIcon;

    ScaleDragHandle(Context context, Rect viewRect, RectF contentRect) {
        this.context = context;
        this.viewRect = viewRect;
        this.containerRect = contentRect;

        initPaints();
    }

    /**
     * Measures from the mapped fifth point as of the last draw, which is also the pivot for
     * scaling.
     */
    private float distanceFromCenter(float x, float y) {
        float dx = x - dstPoints[8];
        float dy = y - dstPoints[9];

        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);
        strokePaint.setColor(Color.parseColor("#ea3867"));

        shadowPaint = new Paint(strokePaint);
        shadowPaint.setColor(Color.parseColor("#ea3867"));
        shadowPaint.setShadowLayer(DisplayUtils.dpToPx(context, 2f), 0, 0, Color.parseColor("#ea3867"));

        handleIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.fatslim_icon);
        iconWidth = handleIcon.getWidth();
        iconHeight = handleIcon.getHeight();

        scale = 1f;

        try {
            final float bw = handleIcon.getWidth();
            final float bh = handleIcon.getHeight();


            // Entries 0 to 7 are the corners of an icon-sized square at the origin. Entries 8 and
            // 9 are the view rect's half size, not the icon centre.
            srcPoints = new float[]{
                    0, 0,          //0,1 : lt
                    bw, 0,        //2,3 : rt
                    bw, bh,      //4,5 : rb
                    0, bh,      //6,7 : lb
                    viewRect.width() / 2f, viewRect.height() / 2f     //8,9 : center

            };

            srcBounds = new RectF(0, 0, bw, bh);
            dstPoints = new float[srcPoints.length];
            imageBounds = new RectF();


            matrix = new Matrix();

            // Offsets the square by half the gap between the screen and the view rect; a 1080 px
            // wide screen and a 200 px rect give 440.
            float dx = ((float) DisplayUtils.getScreenWidth(context) - viewRect.width()) / 2f;
            float dy = ((float) DisplayUtils.getScreenHeight(context) - viewRect.height()) / 2f;

            matrix.postTranslate(dx, dy);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tests where the mapped fifth point would land after the pending move, not the whole circle.
     */
    private boolean isInsideContainer(float dx, float dy) {
        RectF r = new RectF(containerRect);
        return r.contains(dstPoints[8] + dx, dstPoints[9] + dy);
    }

    /**
     * The grip box is the icon centred at the circle's right edge (x of the mapped bottom-right
     * corner) and at handleY, grown by 20 px on every side.
     */
    private boolean isOnHandle(float x, float y) {
        float hWidth = 20;

        RectF r = new RectF(
                dstPoints[4] - iconWidth / 2 - hWidth, handleY - iconHeight / 2 - hWidth,
                dstPoints[4] + iconWidth / 2 + hWidth, handleY + iconHeight / 2 + hWidth);

        return r.contains(x, y);

    }

    // The circle's bounding square in view coordinates, mapped by the current matrix, so it is
    // up to date even before the next draw.
    public RectF getCircleBounds() {
        RectF bounds = new RectF();
        matrix.mapRect(bounds, srcBounds);
        return bounds;
    }

    public void drawHandle(Canvas canvas) {
        if (viewRect == null || matrix == null)
            return;

        // Refreshes the cached mapped points and bounds that onTouch depends on; until this runs,
        // dstPoints are all zero.
        matrix.mapPoints(dstPoints, srcPoints);


        matrix.mapRect(imageBounds, srcBounds);

        if (showHandle) {
            // Under only scale and translate, the mapped top-left and bottom-right corners bound
            // the square, and the circle is inscribed in it.
            handleRect = new RectF(
                    dstPoints[0],
                    dstPoints[1],
                    dstPoints[4],
                    dstPoints[5]
            );

            canvas.drawCircle(
                    handleRect.centerX(),                          //centerX of handle circle
                    handleRect.centerY(),                          //centerY of handle circle
                    handleRect.width() / 2f,                       //radius of handle circle
                    strokePaint);


            handleY = handleRect.bottom - handleRect.height() / 2f;

            canvas.drawBitmap(
                    handleIcon,
                    dstPoints[4] - iconWidth / 2f,
                    handleY - iconHeight / 2f,
                    shadowPaint);
        }
    }

    /**
     * Mutates the matrix only; the change becomes visible and hit-testable after the next
     * drawHandle call.
     */
    public void onTouch(MotionEvent event) {
        float dragDistance = 0;

        float currX = event.getX();
        float currY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel end any gesture. With both flags cleared, the code after the
                // switch returns without acting.
                lastX = lastY = 0;
                scaling = dragging = false;
                break;
            case MotionEvent.ACTION_DOWN:
                // The grip is tested first, so a press inside the circle's bounds that also hits
                // the grip scales rather than drags.
                if (isOnHandle(currX, currY)) {
                    scaling = true;
                    lastX = currX;
                    lastY = currY;
                } else if (imageBounds.contains(currX, currY)) {
                    lastX = currX;
                    lastY = currY;
                    dragging = true;
                } else {
                    lastX = lastY = 0;
                    scaling = dragging = false;
                }
                // A press only picks the grip or the circle; moves scale or drag.
                return;
            case MotionEvent.ACTION_MOVE:

                break;
            default:
                return;
        }


        if (scaling) {

            //calculate scale factor
            float da, db, df;
            // da is the distance from the centre to the circle's corner as last drawn, and db is
            // the distance to the finger. Scaling by db/da puts the corner at the finger's
            // distance. For example, da 100 and db 120 give df 1.2.
            da = distanceFromCenter(dstPoints[0], dstPoints[1]);
            db = distanceFromCenter(event.getX(), event.getY());

            df = db / da;
            dragDistance = da - db;

            //scale and set bounds
            if (((float) Math.sqrt(dragDistance * dragDistance)) > 0) {
                float newScale = scale * df;
                // A step that would leave the range is dropped without moving the matrix; at scale
                // 3.0, df 1.2 would give 3.6 and is rejected.
                if (newScale >= 0.6f && newScale <= 3.2f) {
                    matrix.postScale(df, df, dstPoints[8], dstPoints[9]);
                    scale = newScale;
                }
            }
        } else if (dragging) {

            // The delta is from the last accepted position. Rejected moves return before lastX and
            // lastY are updated.
            float dx = currX - lastX;
            float dy = currY - lastY;

            scaling = false;

            dragDistance = (float) Math.sqrt(dx * dx + dy * dy);
            // Moves of 2 px or less are skipped but not lost: the delta keeps growing from the
            // last accepted point until it passes 2 px. A move that would take the centre point
            // out of the container is dropped.
            if (dragDistance > 2 && isInsideContainer(dx, dy))
                matrix.postTranslate(dx, dy);
            else
                return;
        } else
            return;

        lastX = currX;
        lastY = currY;

    }


}
