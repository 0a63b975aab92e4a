/*
 * Text view that sets its typeface to the "a.otf" font from assets. Every constructor applies it,
 * so views built in code and views inflated from layouts both get the font.
 */
package velleren.brembp.bodyshapethinfatslim.CommonUtil;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class StyleTextView extends AppCompatTextView {

    public StyleTextView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        applyTypeface();
    }

    public StyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public StyleTextView(Context context) {
        super(context);
        applyTypeface();
    }

    private void applyTypeface() {
        // Loads a new Typeface from assets for each view. createFromAsset throws if the asset is
        // missing.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "a.otf");
        setTypeface(typeface);
    }
}
