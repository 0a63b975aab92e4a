/*
 * Redraws a bitmap into a requested width and height in one of two ways. CROP keeps the full
 * target size and takes a centred slice of the source with the target's aspect ratio. FIT draws
 * the whole source into a rectangle shrunk to keep the source's aspect ratio, so the result can be
 * smaller than requested along one axis. cropRect picks the source area, fitRect picks the
 * destination area, and cropOrFit sizes the new bitmap to the destination area and draws with
 * filtering.
 */
package velleren.brembp.bodyshapethinfatslim.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapScaler {
    public enum ScaleMode {
        CROP,
        FIT
    }

    public static Bitmap cropOrFit(Bitmap source, int width, int height, ScaleMode mode) {
        Rect srcRect = cropRect(source.getWidth(), source.getHeight(), width, height, mode);
        Rect dstRect = fitRect(source.getWidth(), source.getHeight(), width, height, mode);
        Bitmap result = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public static Rect fitRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScaleMode mode) {
        if (mode != ScaleMode.FIT) {
            return new Rect(0, 0, dstWidth, dstHeight);
        }
        float srcRatio = ((float) srcWidth) / ((float) srcHeight);
        // For example, a 400 by 200 source fitted into 300 by 300 has a ratio of 2, which is above
        // 1, so it becomes 300 wide and 300 / 2 = 150 tall.
        if (srcRatio > (((float) dstWidth) / ((float) dstHeight))) {
            return new Rect(0, 0, dstWidth, (int) (((float) dstWidth) / srcRatio));
        }
        return new Rect(0, 0, (int) (((float) dstHeight) * srcRatio), dstHeight);
    }

    public static Rect cropRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScaleMode mode) {
        if (mode != ScaleMode.CROP) {
            return new Rect(0, 0, srcWidth, srcHeight);
        }
        int w;
        float dstRatio = ((float) dstWidth) / ((float) dstHeight);
        // For example, a 400 by 200 source cropped for a 100 by 100 target has a ratio of 2, which
        // is above 1, so w = 200 and x = (400 - 200) / 2 = 100, giving the area from 100,0 to
        // 300,200.
        if (((float) srcWidth) / ((float) srcHeight) > dstRatio) {
            w = (int) (((float) srcHeight) * dstRatio);
            int x = (srcWidth - w) / 2;
            return new Rect(x, 0, x + w, srcHeight);
        }
        // Here w is the height of the slice. For example, a 200 by 400 source and a square target
        // give w = 200 and y = 100, giving the area from 0,100 to 200,300.
        w = (int) (((float) srcWidth) / dstRatio);
        int y = (srcHeight - w) / 2;
        return new Rect(0, y, srcWidth, y + w);
    }
}
