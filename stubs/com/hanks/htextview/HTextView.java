/*
 * Small replacement for the HTextView widget, which no registry here serves: a text view whose
 * animateText shows the new text fading and growing in.
 */
package com.hanks.htextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HTextView extends TextView {

    public HTextView(Context context) {
        super(context);
    }

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the text, then fades and scales it in over 500 ms. */
    public void animateText(CharSequence text) {
        setText(text);
        setAlpha(0f);
        setScaleX(0.8f);
        setScaleY(0.8f);
        animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(500).start();
    }
}
