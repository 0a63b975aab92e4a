package velleren.brembp.bodyshapethinfatslim.touchdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A drawing layer: while drawing is enabled each finger stroke becomes a path in the colour and
 * width set at its start. Undone strokes wait in a second list until redo or a new stroke.
 */
public class TouchDrawView extends View {

    private final ArrayList<Pair<Path, Paint>> strokes = new ArrayList<>();
    private final ArrayList<Pair<Path, Paint>> undoneStrokes = new ArrayList<>();
    private Path currentPath;
    private boolean drawEnabled;
    private int paintColor;
    private float strokeWidth;

    public TouchDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    // With nothing to undo or redo, remove(-1) throws IndexOutOfBoundsException; the caller
    // catches it.
    public void undo() {
        undoneStrokes.add(strokes.remove(strokes.size() - 1));
        invalidate();
    }

    public void redo() {
        strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
        invalidate();
    }

    public void clear() {
        strokes.clear();
        undoneStrokes.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While drawing is off the touch is not consumed, so it reaches the views below.
        if (!drawEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setColor(paintColor);
                paint.setStrokeWidth(strokeWidth);
                currentPath = new Path();
                currentPath.moveTo(event.getX(), event.getY());
                strokes.add(new Pair<>(currentPath, paint));
                // A new stroke ends the redo history.
                undoneStrokes.clear();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                currentPath.lineTo(event.getX(), event.getY());
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Pair<Path, Paint> stroke : strokes) {
            canvas.drawPath(stroke.first, stroke.second);
        }
    }
}
