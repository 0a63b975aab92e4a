/*
 * Lets the user pick a photo from the device's MediaStore albums or take one with the camera, then
 * opens the fat, tall/short or slim editor screen for it. onCreate builds the views and, once read
 * permission is held, LoadAlbumsTask groups the images by bucket through queryAlbums and shows
 * them in the album grid. Tapping an album fills the photo grid. Tapping photos builds a selection
 * that, once it reaches minLimit, goes to openEditor, which hands the first photo over as a PNG
 * bitmap in a static field. Both grids can be re-sorted by name or file date; the date sorts run
 * in AsyncTasks behind the shared progress dialog.
 */
package velleren.brembp.bodyshapethinfatslim.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import velleren.brembp.bodyshapethinfatslim.R;
import velleren.brembp.bodyshapethinfatslim.gallery.adapter.AlbumAdapter;
import velleren.brembp.bodyshapethinfatslim.gallery.adapter.PhotoAdapter;
import velleren.brembp.bodyshapethinfatslim.gallery.listener.AlbumClickListener;
import velleren.brembp.bodyshapethinfatslim.gallery.listener.ImageClickListener;
import velleren.brembp.bodyshapethinfatslim.gallery.model.AlbumItem;
import velleren.brembp.bodyshapethinfatslim.gallery.model.ImageItem;
import velleren.brembp.bodyshapethinfatslim.utils.BitmapLoader;
import velleren.brembp.bodyshapethinfatslim.utils.ExifRotator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class PickImageActivity extends AppCompatActivity implements AlbumClickListener, ImageClickListener {
    /**
     * Shared by the initial album load and every background sort, each of which shows it before
     * working and dismisses it when done. onCreate makes it non-cancelable, so the screen is
     * blocked until that work ends.
     */
    public static ProgressDialog progressDialog;
    /**
     * Set to the newest instance in onCreate.
     */
    public static PickImageActivity instance;
    /**
     * Rebuilt by openEditor to hold only the absolute path of the photo handed to the editor.
     */
    public static ArrayList<String> selectedPaths;
    /**
     * Holds the decoded temp.png written by openEditor. cameraBitmap is the camera counterpart,
     * and openEditor clears it, so only tempBitmap is set when an editor starts from the gallery.
     */
    public static Bitmap tempBitmap;
    static Bitmap cameraBitmap;
    AlertDialog sortDialog;
    ImageView sortButton;
    ImageView cameraButton;
    ImageView backButton;
    TextView titleView;
    /**
     * Derived from the screen height in onCreate.
     */
    int imageSize;
    GridView photoGrid;
    GridView albumGrid;
    AlbumAdapter albumAdapter;
    PhotoAdapter photoAdapter;
    ArrayList<ImageItem> albums = new ArrayList<>();
    ArrayList<ImageItem> photos = new ArrayList<>();
    /**
     * Default selection bounds; onCreate replaces them with the KEY_LIMIT_MAX_IMAGE and
     * KEY_LIMIT_MIN_IMAGE extras when the intent carries extras.
     */
    int maxLimit = 30;
    int minLimit = 2;
    /**
     * Photos tapped so far, in tap order; cleared in onResume and when openEditor can't read the
     * image.
     */
    ArrayList<ImageItem> selectedItems = new ArrayList<>();
    ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Last chosen sort option: 0 name ascending, 1 name descending, 2 date ascending, 3 date
     * descending. Both sort dialogs preselect it, so a choice made for albums also shows as the
     * default for photos.
     */
    private int sortOption = 0;
    private AdView adView;

    @SuppressLint("StaticFieldLeak")
    private void sortAlbumsByDate() {
        new AsyncTask<String, String, Void>() {
            @Override
            protected void onPreExecute() {
                progressDialog.show();
                super.onPreExecute();
            }

            // Sorted off the main thread as a copy, so the grid's list changes only on the main
            // thread.
            final ArrayList<ImageItem> sorted = new ArrayList<>(albums);

            @Override
            protected Void doInBackground(String... params) {
                Collections.sort(sorted, new DateComparator());

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                albums = sorted;
                showAlbums();
                progressDialog.dismiss();
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void sortAlbumsByDateDesc() {
        new AsyncTask<String, String, Void>() {
            @Override
            protected void onPreExecute() {
                progressDialog.show();
                super.onPreExecute();
            }

            final ArrayList<ImageItem> sorted = new ArrayList<>(albums);

            @Override
            protected Void doInBackground(String... params) {
                Collections.sort(sorted, new DateComparator());
                Collections.reverse(sorted);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                albums = sorted;
                showAlbums();
                progressDialog.dismiss();
            }
        }.execute();

    }

    /**
     * Fills a DisplayMetrics from the activity's default display; onCreate uses the pixel height
     * to size images.
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Requests a single permission; the answer arrives in onRequestPermissionsResult under
     * requestCode.
     */
    private void requestPermission(String permission, int requestCode) {
        ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    /**
     * Only the first path of the selection is used. It is stored in selectedPaths, re-encoded to
     * temp.png in the app's private files directory, and decoded back into tempBitmap before the
     * editor starts. For example, with minLimit 2, tapping A then B opens the editor on A.
     */
    private void openEditor(ArrayList<String> paths) {
        selectedPaths = new ArrayList<>();
        imagePaths = paths;
        File file = new File(imagePaths.get(0));
        selectedPaths.add(file.getAbsolutePath());

        // Written over on each call, so only one picked image is kept there.
        String pngPath = getFilesDir().getAbsolutePath() + "/temp.png";

        try {
            BitmapLoader.saveAsPng(file.getAbsolutePath(), pngPath);
        } catch (Exception e) {
            // A photo that can't be read opens no editor; the selection starts over for the next
            // tap.
            e.printStackTrace();
            Toast.makeText(this, "Can't open this image", Toast.LENGTH_SHORT).show();
            selectedItems.clear();
            return;
        }

        PickImageActivity.tempBitmap = BitmapFactory.decodeFile(pngPath);
        PickImageActivity.cameraBitmap = null;

        // Flags from MainActivity choose the editor. Fat mode wins over tall/short mode, and slim
        // is the fallback when neither flag is set.
        Intent intent;
        if (MainActivity.isFatMode) {
            intent = new Intent(this, MakeMeFatActivity.class);
        } else if (MainActivity.isTallShortMode) {
            intent = new Intent(this, MakeTallShortActivity.class);
        } else {
            intent = new Intent(this, MakeSlimActivity.class);
        }
        startActivity(intent);
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("StaticFieldLeak")
    private void sortPhotos(final int option) {
        new AsyncTask<String, String, Void>() {
            @Override
            protected void onPreExecute() {
                progressDialog.show();
                super.onPreExecute();
            }

            // Sorted off the main thread as a copy, as the album date sorts are.
            final ArrayList<ImageItem> sorted = new ArrayList<>(photos);

            @Override
            protected Void doInBackground(String... params) {
                try {
                    if (option == 0) {
                        Collections.sort(sorted, new Comparator<ImageItem>() {
                            @Override
                            public int compare(ImageItem o1, ImageItem o2) {
                                return o1.getName().compareToIgnoreCase(o2.getName());
                            }
                        });
                    } else if (option == 1) {
                        Collections.sort(sorted, new Comparator<ImageItem>() {
                            @Override
                            public int compare(ImageItem o1, ImageItem o2) {
                                return o1.getName().compareToIgnoreCase(o2.getName());
                            }
                        });
                        Collections.reverse(sorted);
                    } else if (option == 2) {
                        Collections.sort(sorted, new DateComparator());
                    } else if (option == 3) {
                        Collections.sort(sorted, new DateComparator());
                        Collections.reverse(sorted);
                    }
                } catch (Exception ignored) {

                }
                // If a comparator throws, the exception is dropped, and onPostExecute still swaps
                // in the copy in whatever order the sort left it.
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                photos = sorted;
                showPhotos();
                progressDialog.dismiss();
            }
        }.execute();
    }

    /**
     * Builds a fresh adapter over the current albums list. This is needed after the date sorts
     * because they assign albums a new list that the old adapter does not hold.
     */
    public void showAlbums() {
        this.albumAdapter = new AlbumAdapter(this, R.layout.gallery_row_album, this.albums);
        this.albumAdapter.setListener(this);
        this.albumGrid.setAdapter(this.albumAdapter);

    }

    /**
     * Rebinds the photo grid to a fresh adapter over photos, which the photo sort replaces with a
     * new list, and leaves the grid visible.
     */
    public void showPhotos() {
        this.photoAdapter = new PhotoAdapter(this, R.layout.gallery_row_list_album, this.photos);
        this.photoAdapter.setListener(this);
        this.photoGrid.setAdapter(this.photoAdapter);
        this.photoGrid.setVisibility(View.GONE);
        this.photoGrid.setVisibility(View.VISIBLE);
    }

    /**
     * Name sorts (0 and 1) run directly on the main thread over the albums list; date sorts (2 and
     * 3) go through the background tasks. Every choice closes the dialog, even one outside 0 to 3.
     */
    public void showAlbumSortDialog() {
        String[] stringArray = getResources().getStringArray(R.array.array_sort_value);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.text_title_dialog_sort_by_album));
        builder.setSingleChoiceItems(stringArray, this.sortOption, (dialogInterface, i) -> {
            if (i != 0) {
                if (i != 1) {
                    if (i != 2) {
                        if (i == 3) {
                            sortOption = i;
                            sortAlbumsByDateDesc();
                        }
                    } else {
                        sortOption = i;
                        sortAlbumsByDate();
                    }
                } else {
                    sortOption = i;
                    Collections.sort(albums, (imageItem, imageItem2) -> imageItem.getName().compareToIgnoreCase(imageItem2.getName()));
                    Collections.reverse(albums);
                    showAlbums();
                }
            } else {
                sortOption = i;
                Collections.sort(albums, (imageItem, imageItem2) -> imageItem.getName().compareToIgnoreCase(imageItem2.getName()));
                showAlbums();
            }
            sortDialog.dismiss();
        });
        this.sortDialog = builder.create();
        this.sortDialog.show();
    }

    /**
     * Every option from 0 to 3 goes to sortPhotos with the chosen index, and the dialog closes
     * after any choice.
     */
    public void showPhotoSortDialog() {
        String[] stringArray = getResources().getStringArray(R.array.array_sort_value);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.text_title_dialog_sort_by_photo));
        builder.setSingleChoiceItems(stringArray, this.sortOption, (dialogInterface, i) -> {
            if (i != 0) {
                if (i != 1) {
                    if (i != 2) {
                        if (i == 3) {
                            sortOption = i;
                            sortPhotos(i);
                        }
                    } else {
                        sortOption = i;
                        sortPhotos(i);
                        sortOption = i;
                        sortPhotos(i);
                    }
                } else {
                    sortOption = i;
                    sortPhotos(i);
                    sortOption = i;
                    sortPhotos(i);
                    sortOption = i;
                    sortPhotos(i);
                }
            } else {
                sortOption = i;
                sortPhotos(i);
                sortOption = i;
                sortPhotos(i);
                sortOption = i;
                sortPhotos(i);
                sortOption = i;
                sortPhotos(i);
            }
            sortDialog.dismiss();
        });
        this.sortDialog = builder.create();
        this.sortDialog.show();
    }

    /**
     * Keeps selection order, so index 0 is the first photo tapped.
     */
    ArrayList<String> collectPaths(ArrayList<ImageItem> items) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            paths.add(items.get(i).getPath());
        }

        return paths;
    }

    @Override
    public void onImageClick(ImageItem imageItem) {
        if (this.selectedItems.size() < this.maxLimit) {
            addSelectedItem(imageItem);
            ArrayList<String> collectPaths = collectPaths(this.selectedItems);
            if (collectPaths.size() >= this.minLimit) {
                openEditor(collectPaths);
                return;
            } else {
                Toast.makeText(this, "Please select at lease " + this.minLimit + " images", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Toast.makeText(this, "Limit " + this.maxLimit + " images", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAlbumClick(int position) {
        showAlbumPhotos(position);
    }

    /**
     * Numbers the item by its selection position before adding it, so the first tap gets 0 and the
     * second gets 1.
     */
    void addSelectedItem(ImageItem imageItem) {
        imageItem.setCount(this.selectedItems.size());
        this.selectedItems.add(imageItem);
    }

    /**
     * Appends an ImageItem for each path in the album's tags to photos, then shows the photo grid
     * over the album grid. It relies on onBackPressed having emptied photos, so that one album's
     * photos show at a time.
     */
    void showAlbumPhotos(int position) {
        this.titleView.setText(this.albums.get(position).getName());
        for (int i = 0; i < this.albums.get(position).getTags().size(); i++) {
            File file = new File(this.albums.get(position).getTags().get(i));
            // Name and both path arguments come from the file, with a count of 0 and no path list.
            this.photos.add(new ImageItem(file.getName(), file.getAbsolutePath(), file.getAbsolutePath(), 0, null));
        }
        this.photoAdapter = new PhotoAdapter(this, R.layout.gallery_row_list_album, this.photos);
        this.photoAdapter.setListener(this);
        this.photoGrid.setAdapter(this.photoAdapter);
        this.photoGrid.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10) {
            File file = new File(Environment.getExternalStorageDirectory().toString());
            // listFiles gives null where the storage can't be listed (scoped storage, no permission).
            File[] files = file.listFiles();

            for (File child : files != null ? files : new File[0]) {
                if (child.getName().equals("temp1.jpg")) {
                    file = child;
                    break;
                }
            }
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                cameraBitmap = ExifRotator.correctOrientation(file, BitmapFactory.decodeFile(file.getAbsolutePath(), options));
                // No readable capture (cancelled, or not found): the picker stays open.
                if (cameraBitmap == null) {
                    return;
                }
                // Removed once decoded, so a later capture search cannot find a stale temp1.jpg.
                file.delete();

                // The editor is chosen by the same mode flags as in openEditor. Here cameraBitmap
                // is set, and tempBitmap is left as it was.
                Intent intent;
                if (MainActivity.isFatMode) {
                    intent = new Intent(this, MakeMeFatActivity.class);
                } else if (MainActivity.isTallShortMode) {
                    intent = new Intent(this, MakeTallShortActivity.class);
                } else {
                    intent = new Intent(this, MakeSlimActivity.class);
                }
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (this.photoGrid.getVisibility() == View.VISIBLE) {
            this.photos.clear();
            this.photoAdapter.notifyDataSetChanged();
            this.titleView.setText("Select Image");
            this.photoGrid.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pickimage);

        adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        instance = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.maxLimit = extras.getInt("KEY_LIMIT_MAX_IMAGE", 30);
            this.minLimit = extras.getInt("KEY_LIMIT_MIN_IMAGE", 2);
            // finish() only schedules the close for out-of-range limits; the rest of onCreate
            // still runs.
            if (this.minLimit > this.maxLimit) {
                finish();
            }
            if (this.minLimit < 1) {
                finish();
            }
        }
        // Shown here and dismissed by LoadAlbumsTask, so it stays up until the albums load or a
        // permission denial finishes the activity.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        this.titleView = findViewById(R.id.tv_title);
        this.sortButton = findViewById(R.id.btnsorting);
        // A gone photo grid means the album grid is on screen, so the album sort dialog opens;
        // otherwise the photo sort dialog opens.
        this.sortButton.setOnClickListener(view -> {
            if (PickImageActivity.this.photoGrid.getVisibility() == View.GONE) {
                PickImageActivity.this.showAlbumSortDialog();
            } else {
                PickImageActivity.this.showPhotoSortDialog();
            }
        });

        this.cameraButton = findViewById(R.id.camera_btn);
        this.cameraButton.setOnClickListener(view -> {
                // The capture goes to temp1.jpg at the storage root, where onActivityResult
                // searches for it.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp1.jpg")));
                startActivityForResult(intent, 10);
        });

        this.backButton = findViewById(R.id.btnBack);
        this.backButton.setOnClickListener(view -> onBackPressed());

        // Takes a quarter of the screen height, cuts it to whole hundreds and scales by 80. A
        // 1920-pixel height gives 1920 / 100 × 25 = 480, then 480 / 100 = 4 by integer division,
        // then 4 × 80 = 320; scaledSize is then 3.
        this.imageSize = (int) (getDisplayMetrics(this).heightPixels / 100.0f * 25.0f) / 100 * 80;
        int scaledSize = this.imageSize / 100;
        this.photoGrid = findViewById(R.id.gridViewListAlbum);
        this.albumGrid = findViewById(R.id.gridViewAlbum);
        try {
            Collections.sort(albums, (imageItem, imageItem2) -> imageItem.getName().compareToIgnoreCase(imageItem2.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created over the albums list that LoadAlbumsTask fills, and attached to the grid only in
        // that task's onPostExecute.
        this.albumAdapter = new AlbumAdapter(this, R.layout.gallery_row_album, this.albums);
        this.albumAdapter.setListener(this);

        // With permission, the load starts now; otherwise it waits for onRequestPermissionsResult.
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new LoadAlbumsTask().execute();
        } else {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new LoadAlbumsTask().execute();
            } else {
                finish();
            }
        } else if (requestCode == 1002 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.selectedItems = new ArrayList<>();
    }

    /**
     * Groups every external image row by bucket_id into one AlbumItem holding the bucket name and
     * its paths in cursor order. A bucket is created with its first path, so no returned album has
     * an empty path list. Errors are logged, and whatever was grouped so far is returned in
     * HashMap order, which callers sort themselves.
     */
    public ArrayList<AlbumItem> queryAlbums() {
        HashMap<Long, AlbumItem> albumsById = new HashMap<>();
        String[] projection = {"_id", "_data", "bucket_id", "bucket_display_name", "datetaken"};

        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "", null, "");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    long bucketId = cursor.getLong(cursor.getColumnIndex("bucket_id"));
                    AlbumItem albumItem = albumsById.get(bucketId);
                    if (albumItem == null) {
                        AlbumItem newAlbum = new AlbumItem(bucketId, bucketName);
                        newAlbum.setName(bucketName);
                        newAlbum.getPaths().add(path);
                        albumsById.put(bucketId, newAlbum);
                    } else {
                        albumItem.getPaths().add(path);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new ArrayList<>(albumsById.values());
    }

    /**
     * Runs queryAlbums in the background and turns each album into an ImageItem: its name, the
     * first path as cover, that file's parent directory, the path count and the full path list.
     * onPostExecute sorts by name ignoring case, attaches the adapter and dismisses the load
     * dialog.
     */
    private class LoadAlbumsTask extends AsyncTask<Void, Void, String> {
        private LoadAlbumsTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            ArrayList<AlbumItem> queryAlbums = queryAlbums();
            for (int i = 0; i < queryAlbums.size(); i++) {
                albums.add(new ImageItem(queryAlbums.get(i).getName(), queryAlbums.get(i).getPaths().get(0), new File(queryAlbums.get(i).getPaths().get(0)).getParent(), queryAlbums.get(i).getPaths().size(), queryAlbums.get(i).getPaths()));
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            Collections.sort(PickImageActivity.this.albums, (imageItem, imageItem2) -> imageItem.getName().compareToIgnoreCase(imageItem2.getName()));
            PickImageActivity.this.albumGrid.setAdapter(PickImageActivity.this.albumAdapter);
            PickImageActivity.progressDialog.dismiss();
        }
    }

    /**
     * Orders items by the last-modified time of the file named by getTitle(), oldest first.
     * File.lastModified gives 0 for a missing file, so such items sort before all others.
     */
    public class DateComparator implements Comparator<ImageItem> {
        // Caches last-modified times so each file is read only once per sort.
        Map<ImageItem, Long> modifiedCache = new HashMap<>();

        @Override
        public int compare(ImageItem imageItem, ImageItem imageItem2) {
            return getLastModified(imageItem).compareTo(getLastModified(imageItem2));
        }

        Long getLastModified(ImageItem imageItem) {
            // The cache is keyed by the item itself, so a repeated comparison of the same item
            // reuses the first lookup.
            Long cached = this.modifiedCache.get(imageItem);
            if (cached != null) {
                return cached;
            }
            Long modified = new File(imageItem.getTitle()).lastModified();
            this.modifiedCache.put(imageItem, modified);

            return modified;
        }
    }
}
