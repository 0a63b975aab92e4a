package velleren.brembp.bodyshapethinfatslim.Sticker.ImageSticker;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * An image sticker: the drawable keeps its own pixel bounds and the matrix places it (position,
 * scale and turn) on the StickerView.
 */
public class DrawableSticker {

    final Drawable drawable;
    final Matrix matrix = new Matrix();

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }
}
