package velleren.brembp.bodyshapethinfatslim.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger (translation) and, while zoom is enabled, scales it with
 * a two-finger pinch.
 */
public class ZoomTouchListener implements View.OnTouchListener {

    private boolean zoomEnabled = true;
    private boolean restartDrag;
    private float lastX, lastY;
    private float startSpacing, startScale;

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = spacing(event);
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the view may be another one, so the drag picks up from its
                // next position instead of jumping.
                restartDrag = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    // Raw screen coordinates, because the view itself moves under the finger.
                    if (!restartDrag) {
                        view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                        view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    }
                    restartDrag = false;
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                } else if (zoomEnabled) {
                    float scale = startScale * spacing(event) / startSpacing;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
                break;
        }
        return true;
    }

    private float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
