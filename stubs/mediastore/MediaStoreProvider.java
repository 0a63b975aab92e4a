/*
 * Stand-in for the device's media store, which Robolectric lacks. Registered for the "media"
 * authority by the tests and the start command, it answers an image query with the jpg, jpeg and
 * png files found under external storage, and a scan of a file with the file's own uri.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] ALL_COLUMNS =
            {"_id", "_data", "bucket_id", "bucket_display_name", "datetaken"};

    @Override
    public boolean onCreate() {
        return true;
    }

    /** One row per image file; only the asked-for columns, or all five when none are named. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String[] columns = projection != null ? projection : ALL_COLUMNS;
        List<File> images = new ArrayList<>();
        findImages(Environment.getExternalStorageDirectory(), images);

        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < images.size(); i++) {
            File image = images.get(i);
            File folder = image.getParentFile();
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                switch (columns[c]) {
                    case "_id": row[c] = i + 1; break;
                    case "_data": row[c] = image.getAbsolutePath(); break;
                    // The folder's path gives every image in one folder the same bucket id.
                    case "bucket_id": row[c] = folder.getAbsolutePath().hashCode(); break;
                    case "bucket_display_name": row[c] = folder.getName(); break;
                    case "datetaken": row[c] = image.lastModified(); break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    // Walks the folder tree in name order, so the running ids stay the same between queries.
    private static void findImages(File dir, List<File> images) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                findImages(file, images);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file);
            }
        }
    }

    /** MediaStore.scanFile, which starting the camera with a file output asks for. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
