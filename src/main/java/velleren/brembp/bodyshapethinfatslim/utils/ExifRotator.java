/*
 * Reads a photo file's EXIF orientation tag and returns the given bitmap turned by the matching
 * 90, 180 or 270 degrees. Every successful call returns a mutable ARGB_8888 copy, even when no
 * rotation is needed. The call returns null when the EXIF data cannot be read.
 */
package velleren.brembp.bodyshapethinfatslim.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ExifRotator {
    /**
     * These are overwritten by every call and hold the size of the last source bitmap, before
     * rotation.
     */
    static int width;
    static int height;

    public static Bitmap correctOrientation(File originalFile, Bitmap bitmapSrc) {
        try {
            ExifInterface exif = new ExifInterface(originalFile.getAbsolutePath());

            int orientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            // Rotation in degrees; normal, unknown and mirrored orientations give 0
            int rotation;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            } else {
                rotation = 0;
            }
            Bitmap bitmap;
            Matrix mat = new Matrix();
            width = bitmapSrc.getWidth();
            height = bitmapSrc.getHeight();
            // Only 90, 180 and 270 reach the matrix; mirrored orientations pass through unchanged.
            if (rotation > 0) {
                // createBitmap applies the rotation, which swaps width and height for 90 and 270.
                // Filtering is off, which is enough for right-angle turns.
                mat.preRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmapSrc, 0, 0, width, height, mat, false);
            } else {
                bitmap = bitmapSrc;
            }

            // Copying also separates the unrotated case from the caller's source bitmap.
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (IOException e) {
            return null;
        }
    }
}
