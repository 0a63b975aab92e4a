package velleren.brembp.bodyshapethinfatslim.Sticker.Textsticker;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velleren.brembp.bodyshapethinfatslim.R;

/**
 * A text sticker: the text sits in an EditText with a handle on each corner while the sticker is
 * selected. removeIcon removes it, resizeIcon resizes the text, editIcon starts editing and
 * rotateIcon turns it. Dragging the sticker elsewhere moves it.
 */
public class TextStickerView extends FrameLayout {

    public EditText editText;
    public TextView removeIcon, resizeIcon, editIcon, rotateIcon;

    private float lastX, lastY;

    public TextStickerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.text_sticker_view, this, true);
        editText = findViewById(R.id.sticker_text);
        removeIcon = findViewById(R.id.sticker_remove);
        resizeIcon = findViewById(R.id.sticker_resize);
        editIcon = findViewById(R.id.sticker_edit);
        rotateIcon = findViewById(R.id.sticker_rotate);
        // A new sticker starts in the middle of the layout, over the photo.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);

        removeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(TextStickerView.this);
            }
        });
        editIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing undoes what the activity's deselection sets on the EditText.
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.setCursorVisible(true);
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        OnTouchListener handleTouch = new OnTouchListener() {
            float startDistance, startAngle, startTextSize, startRotation;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Distance and angle of the finger from the sticker's centre on screen, which
                // turning and resizing (the sticker stays centred on its spot) leave in place.
                int[] location = new int[2];
                ((View) getParent()).getLocationOnScreen(location);
                float dx = event.getRawX() - (location[0] + getX() + getWidth() / 2f);
                float dy = event.getRawY() - (location[1] + getY() + getHeight() / 2f);
                float distance = (float) Math.hypot(dx, dy);
                float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    startDistance = distance;
                    startAngle = angle;
                    startTextSize = editText.getTextSize();
                    startRotation = getRotation();
                } else if (v == resizeIcon) {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, startTextSize * distance / startDistance);
                } else {
                    setRotation(startRotation + angle - startAngle);
                }
                return true;
            }
        };
        resizeIcon.setOnTouchListener(handleTouch);
        rotateIcon.setOnTouchListener(handleTouch);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While the text is not being edited, a touch on it moves or selects the sticker instead
        // of reaching the EditText. Only the first event decides, so a handle keeps its drag.
        Rect textBounds = new Rect();
        editText.getHitRect(textBounds);
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && !editText.isFocusable()
                && textBounds.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates, because the sticker moves under the finger. The super call
        // still turns a tap into a click for TextStickerTapListener.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setTranslationX(getTranslationX() + event.getRawX() - lastX);
            setTranslationY(getTranslationY() + event.getRawY() - lastY);
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return super.onTouchEvent(event);
    }
}
