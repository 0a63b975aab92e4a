/*
 * Decodes an image file at a reduced size so that its longer side is at most a given limit, then
 * turns it upright. A first pass reads only the image bounds. An integer subsample factor then
 * shrinks the decode, and a matrix scales the result the rest of the way and rotates it by the
 * angle that RotationReader reports. saveAsPng uses this with a 1500-pixel limit and writes the
 * result as PNG.
 */
package velleren.brembp.bodyshapethinfatslim.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.os.Build;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapLoader {

    // Largest factor whose product with max still fits in the longer side, at least 1
    private static int computeSampleSize(int width, int height, int max) {
        int div = 1;
        int size = Math.max(width, height);
        int i = 1;
        while (i < Integer.MAX_VALUE) {
            // For example, a 4000 by 3000 image with a max of 1500 accepts 1 and 2, because 2 *
            // 1500 = 3000 <= 4000, but stops at 3, because 4500 > 4000, so it returns 2. A max at
            // or above the longer side returns 1.
            if (i * max <= size) {
                div = i;
                i++;
            } else {
                return div;
            }
        }
        return i;
    }

    public static Bitmap loadScaledBitmap(String path, int max) throws FileNotFoundException {
        Options options = new Options();
        // This first decode fills in only outWidth and outHeight and loads no pixels. An
        // unreadable file leaves them at -1, which gives a factor of 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        Options sampleOptions = new Options();
        sampleOptions.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, max);
        Bitmap bm = BitmapFactory.decodeFile(path, sampleOptions);
        // decodeFile gives null for a file that is gone or not an image.
        if (bm == null) {
            throw new FileNotFoundException(path);
        }
        Matrix matrix = new Matrix();
        // Continuing the 4000 by 3000 example, the subsampled decode is 2000 by 1500. Because 2000
        // > 1500, both axes are scaled by 0.75, which gives 1500 by 1125.
        if (bm.getWidth() > max || bm.getHeight() > max) {
            Options scaledOptions = computeScaledOptions(bm.getWidth(), bm.getHeight(), max);
            matrix.postScale(((float) scaledOptions.outWidth) / ((float) bm.getWidth()), ((float) scaledOptions.outHeight) / ((float) bm.getHeight()));
        }
        // Scaling is applied to the matrix first and rotation after it, so both take effect in the
        // single createBitmap call below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
            int rotation = RotationReader.readRotation(path);
            if (rotation != 0) {
                matrix.postRotate(rotation);
            }
        }
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    public static void saveAsPng(String from, String to) throws IOException {
        // The target file is opened before the source is decoded. The stream is closed whether
        // compress succeeds or loadScaledBitmap throws.
        try (FileOutputStream out = new FileOutputStream(to)) {
            loadScaledBitmap(from, 1500).compress(CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Options is used here only to carry a width and height. The longer side is scaled to max, and
     * the other side by the same factor, rounded to the nearest pixel by adding 0.5 before
     * truncating.
     */
    private static Options computeScaledOptions(int width, int height, int max) {
        Options options = new Options();
        float scale;
        if (width >= height) {
            scale = ((float) max) / ((float) width);
        } else {
            scale = ((float) max) / ((float) height);
        }
        options.outWidth = (int) ((((float) width) * scale) + 0.5f);
        options.outHeight = (int) ((((float) height) * scale) + 0.5f);
        return options;
    }
}
