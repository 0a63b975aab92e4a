package velleren.brembp.bodyshapethinfatslim.utils;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads the EXIF orientation of an image file as a rotation in degrees: 0, 90, 180 or 270.
 */
public class RotationReader {

    public static int readRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);

            int orientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            // Normal, unknown and mirrored orientations all count as upright, as in ExifRotator
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
            return 0;
        } catch (IOException e) {
            // A file whose EXIF data cannot be read is left as it is
            return 0;
        }
    }
}
