/*
 * Lets the user drag divider bands over an image area and reports the segments they mark. onTouch
 * hands events to handleTouch in the two line modes, and handleTouch ignores events with more than
 * one pointer. A press selects the band under the finger through selectLine, and each move shifts
 * that band by the change since the previous event through dragLine. touchX and touchY are
 * refreshed after every event, so each move is measured from the one before it. drawLines and
 * getSegments both read the band centres, so the drawn lines and the returned segments always
 * agree.
 */
package velleren.brembp.bodyshapethinfatslim.Bodyedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import velleren.brembp.bodyshapethinfatslim.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * In mode 301, holds four horizontal divider bands, dragged along y, that split bounds into five
 * segments top to bottom. In mode 302, four vertical bands, dragged along x, split it into five
 * segments left to right. In any other mode there are no lines, touches are ignored and
 * getSegments returns null.
 */
public class LineHandles {

    private RectF draggedRect;
    private RectF bounds;
    private int mode;

    private Paint linePaint;
    private float touchY, touchX;
    private RectF[] lines;
    private Bitmap icon;

    /**
     * bounds is stored by reference, so later changes to the caller's rectangle move the drag
     * limits and the segment edges too.
     */
    LineHandles(Context context, RectF bounds, int mode) {
        this.mode = mode;
        this.bounds = bounds;
        this.icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.fatslim_icon);


        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(5);
        linePaint.setColor(Color.parseColor("#F33E4A"));

        // only the vertical mode (301) and the horizontal mode (302) have divider lines
        if (this.mode == 301) {
            // Each band is one icon tall and centred on a fifth of the height. With top 100,
            // height 500 and a 40 px icon, the centres are 200, 300, 400 and 500, and the first
            // band spans 180 to 220.
            lines = new RectF[4];

            RectF bds = this.bounds;

            lines[0] = new RectF();
            lines[0].left = bds.left;
            // icon.getHeight() / 2 is integer division, so a 41 px icon gives 20. The band is then
            // 40 px tall, still centred on the divider.
            lines[0].top = bds.top + (bds.height() / 5f) - icon.getHeight() / 2;
            lines[0].right = bds.right;
            lines[0].bottom = bds.top + (bds.height() / 5f) + icon.getHeight() / 2;

            lines[1] = new RectF();
            lines[1].left = bds.left;
            lines[1].top = bds.top + ((bds.height() / 5f) * 2) - icon.getHeight() / 2;
            lines[1].right = bds.right;
            lines[1].bottom = bds.top + ((bds.height() / 5f) * 2) + icon.getHeight() / 2;

            lines[2] = new RectF();
            lines[2].left = bds.left;
            lines[2].top = bds.top + ((bds.height() / 5f) * 3) - icon.getHeight() / 2;
            lines[2].right = bds.right;
            lines[2].bottom = bds.top + ((bds.height() / 5f) * 3) + icon.getHeight() / 2;

            lines[3] = new RectF();
            lines[3].left = bds.left;
            lines[3].top = bds.top + ((bds.height() / 5f) * 4) - icon.getHeight() / 2;
            lines[3].right = bds.right;
            lines[3].bottom = bds.top + ((bds.height() / 5f) * 4) + icon.getHeight() / 2;


        } else if (this.mode == 302) {
            lines = new RectF[4];

            RectF bds = this.bounds;

            lines[0] = new RectF();
            lines[0].left = bds.left + (bds.width() / 5f) - icon.getWidth() / 2;
            lines[0].top = bds.top;
            lines[0].right = bds.left + (bds.width() / 5f) + icon.getWidth() / 2;
            lines[0].bottom = bds.bottom;

            lines[1] = new RectF();
            lines[1].left = bds.left + ((bds.width() / 5f) * 2) - icon.getWidth() / 2;
            lines[1].top = bds.top;
            lines[1].right = bds.left + ((bds.width() / 5f) * 2) + icon.getWidth() / 2;
            lines[1].bottom = bds.bottom;

            lines[2] = new RectF();
            lines[2].left = bds.left + ((bds.width() / 5f) * 3) - icon.getWidth() / 2;
            lines[2].top = bds.top;
            lines[2].right = bds.left + ((bds.width() / 5f) * 3) + icon.getWidth() / 2;
            lines[2].bottom = bds.bottom;

            lines[3] = new RectF();
            lines[3].left = bds.left + ((bds.width() / 5f) * 4) - icon.getWidth() / 2;
            lines[3].top = bds.top;
            lines[3].right = bds.left + ((bds.width() / 5f) * 4) + icon.getWidth() / 2;
            lines[3].bottom = bds.bottom;


        }
    }


    /**
     * Selects the first band that contains the touch point, or none. Because draggedRect is
     * cleared first, a press outside every band makes the following moves do nothing.
     */
    private void selectLine(MotionEvent event) {

        touchX = event.getX();
        touchY = event.getY();

        draggedRect = null;
        for (RectF line : lines) {
            if (line.contains(touchX, touchY)) {
                draggedRect = line;
                break;
            }
        }
    }

    private void releaseLine(MotionEvent event) {
    }

    /**
     * Needs lines to be non-null, which onTouch ensures by passing events on only in modes 301 and
     * 302.
     */
    private void handleTouch(MotionEvent event) {
        try {

            // If this reflective lookup or call throws, the error is printed and the event is
            // handled as a single touch.
            Method getPointerCount = MotionEvent.class.getMethod("getPointerCount");
            Object ret = getPointerCount.invoke(event);
            int count = (Integer) ret;

            // ignore multi-touch gestures
            if (count > 1)
                return;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // getAction, not getActionMasked, is used, so secondary-pointer actions carry index bits
        // and match none of the cases.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();


                selectLine(event);
                break;
            case MotionEvent.ACTION_MOVE:

                if (draggedRect != null)
                    dragLine(event);

                break;
            case MotionEvent.ACTION_UP:
                if (draggedRect != null)
                    releaseLine(event);
        }

        // This runs after dragLine has used the old values, so the next move's delta covers only
        // the motion since this event.
        touchX = event.getX();
        touchY = event.getY();

    }

    /**
     * Each divider is drawn through its band centre, with the icon at both ends: left and right
     * edges in 301, top and bottom in 302.
     */
    public void drawLines(Canvas canvas) {
        if (mode == 301) {
            if (lines == null)
                return;

            for (RectF line : lines) {
                canvas.drawLine(line.left, line.centerY(), line.right, line.centerY(), linePaint);
                canvas.drawBitmap(icon, line.left, line.centerY() - icon.getHeight() / 2, null);
                canvas.drawBitmap(icon, line.right - icon.getWidth(), line.centerY() - icon.getHeight() / 2, null);
            }
        } else if (mode == 302) {
            if (lines == null)
                return;

            for (RectF line : lines) {
                canvas.drawLine(line.centerX(), line.top, line.centerX(), line.bottom, linePaint);
                canvas.drawBitmap(icon, line.centerX() - icon.getWidth() / 2, line.top, null);
                canvas.drawBitmap(icon, line.centerX() - icon.getWidth() / 2, line.bottom - icon.getHeight(), null);
            }
        }
    }

    /**
     * Runs only while a band is selected. It reads touchX and touchY from the previous event.
     */
    public void dragLine(MotionEvent event) {
        if (mode == 301) {
            // Moves the band first, then undoes the move if the band leaves bounds, overlaps
            // another band or passes one (a fast drag can cross a band within one move).
            draggedRect.offset(0, event.getY() - touchY);
            // Containment requires the whole band to lie inside bounds, so a band centre stays at
            // least half an icon from each edge.
            if (bounds.contains(draggedRect)) {
                //check for overlap
                for (RectF line : lines) {
                    // The band matches itself by top value. Because bands can neither overlap nor
                    // pass each other, line centres stay at least one icon height apart and never
                    // swap order, which keeps the segments ordered and of positive height.
                    if (line.top != draggedRect.top && (RectF.intersects(draggedRect, line)
                            || (line.centerY() - draggedRect.centerY()) * (line.centerY() - draggedRect.centerY() + event.getY() - touchY) < 0)) {
                        // Undoing the move uses the same delta. The second test multiplies the gap
                        // after the move by the gap before it: with a band at 300 and this band
                        // moved from 200 to 350, that is -50 × 100 < 0, a crossing. The band stays
                        // put, but touchY still advances to the finger.
                        draggedRect.offset(0, -(event.getY() - touchY));
                        break;
                    }
                }
            } else {
                //reset
                draggedRect.offset(0, -(event.getY() - touchY));
            }
        } else if (mode == 302) {
            // Same as 301 along x. All bands share top, so a band matches itself by left value.
            draggedRect.offset(event.getX() - touchX, 0);
            // As in 301, the whole band must stay inside bounds, here keeping its centre half an
            // icon from the left and right edges.
            if (bounds.contains(draggedRect)) {
                //check for overlap
                for (RectF line : lines) {
                    // Uses the same product-of-gaps crossing test as 301, with x centres.
                    if (line.left != draggedRect.left && (RectF.intersects(draggedRect, line)
                            || (line.centerX() - draggedRect.centerX()) * (line.centerX() - draggedRect.centerX() + event.getX() - touchX) < 0)) {
                        draggedRect.offset(-(event.getX() - touchX), 0);
                        break;
                    }
                }
            } else {
                //reset
                draggedRect.offset(-(event.getX() - touchX), 0);
            }
        }


    }

    /**
     * Five touching segments from bounds.top through each line centre to bounds.bottom (in 302,
     * from bounds.left to bounds.right). Their heights (widths) add up to those of bounds.
     */
    public RectF[] getSegments() {
        if (mode == 301) {
            // With top 100, bottom 600 and centres at 200, 300, 400 and 500, this gives five
            // segments, each 100 tall.
            RectF[] rects = new RectF[]{
                    new RectF(bounds.left, bounds.top, bounds.right, lines[0].centerY()),
                    new RectF(bounds.left, lines[0].centerY(), bounds.right, lines[1].centerY()),
                    new RectF(bounds.left, lines[1].centerY(), bounds.right, lines[2].centerY()),
                    new RectF(bounds.left, lines[2].centerY(), bounds.right, lines[3].centerY()),
                    new RectF(bounds.left, lines[3].centerY(), bounds.right, bounds.bottom)
            };

            return rects;
        } else if (mode == 302) {
            RectF[] rects = new RectF[]{
                    new RectF(bounds.left, bounds.top, lines[0].centerX(), bounds.bottom),
                    new RectF(lines[0].centerX(), bounds.top, lines[1].centerX(), bounds.bottom),
                    new RectF(lines[1].centerX(), bounds.top, lines[2].centerX(), bounds.bottom),
                    new RectF(lines[2].centerX(), bounds.top, lines[3].centerX(), bounds.bottom),
                    new RectF(lines[3].centerX(), bounds.top, bounds.right, bounds.bottom)
            };

            return rects;
        }

        // Modes other than 301 and 302 have no bands, so callers must handle null.
        return null;
    }

    /**
     * This gate also keeps selectLine and dragLine from touching the lines array in modes where it
     * was never created.
     */
    public void onTouch(MotionEvent event) {
        if (mode == 301 || mode == 302)
            handleTouch(event);
    }
}
