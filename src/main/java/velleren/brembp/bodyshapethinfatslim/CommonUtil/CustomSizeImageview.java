package velleren.brembp.bodyshapethinfatslim.CommonUtil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows its bitmap at the bitmap's own aspect, as large as the given space allows. The view is
 * measured to that size, so its bounds are the photo's bounds and view points map to bitmap
 * pixels by the view's position and size alone.
 */
public class CustomSizeImageview extends AppCompatImageView {

    public CustomSizeImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        // An unspecified side leaves the image's own size as the space on that side.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? imageWidth : MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? imageHeight : MeasureSpec.getSize(heightMeasureSpec);

        // Full width first; when that is too tall, full height and the width that keeps the aspect.
        int width = maxWidth;
        int height = Math.round(maxWidth * imageHeight / (float) imageWidth);
        if (height > maxHeight) {
            height = maxHeight;
            width = Math.round(maxHeight * imageWidth / (float) imageHeight);
        }
        setMeasuredDimension(width, height);
    }

    // Called after a new bitmap is accepted: measures the view for its aspect again and redraws it.
    public void refreshImage() {
        requestLayout();
        invalidate();
    }
}
