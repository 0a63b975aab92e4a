/*
 * Tests PickImageActivity from the home screen's mode buttons up to the editor it starts, under
 * Robolectric. setUp registers a media content provider, grants storage permissions, runs
 * AsyncTask work inline and clears the picker's static bitmaps. library() writes JPEGs into three
 * folders with chosen modification times. openPicker() taps a MainActivity button and starts the
 * picker with the intent that tap sent. Tests then tap rows built by the grid adapters, choose
 * sorts and feed camera results, and check which editor starts and the bitmap handed over in
 * PickImageActivity.tempBitmap or cameraBitmap.
 */
package velleren.brembp.bodyshapethinfatslim.Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import mediastore.MediaStoreProvider;
import velleren.brembp.bodyshapethinfatslim.Bodyedit.BitmapCache;
import velleren.brembp.bodyshapethinfatslim.R;
import velleren.brembp.bodyshapethinfatslim.gallery.model.ImageItem;

/** The gallery picker from the home screen's mode buttons to an editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobsTest {
    /**
     * Base time in milliseconds; every photo and folder time is an offset from it, so date order
     * is fixed by the test.
     */
    private static final long T = 1_600_000_000_000L;
    private Application app;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask background work runs directly on the calling thread, so an idle() of the main
        // looper is enough to finish a load.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The provider is registered under the "media" authority used by MediaStore URIs, so the
        // picker's queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Static bitmaps outlive activities; clearing them makes each test's checks see only what
        // that test produced.
        PickImageActivity.tempBitmap = null;
        PickImageActivity.cameraBitmap = null;
        root = Environment.getExternalStorageDirectory();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** A JPEG, left half red and right half blue, with an EXIF orientation tag unless 0. */
    private static File photo(File file, int w, int h, int orientation, long time) throws Exception {
        // The left half is red and the right half blue, so a rotated copy shows which way it
        // turned by where the red lands.
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(0, 0, w / 2f, h, red);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // With 0 no orientation tag is written, and the file reads as upright.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        // The time is set last because saving the EXIF tag rewrites the file, which would replace
        // the modification time.
        file.setLastModified(time);
        return file;
    }

    /** Three folders whose name, date and photo orders all differ. */
    private void library() throws Exception {
        File camera = new File(root, "DCIM/Camera");
        File holiday = new File(root, "Pictures/Holiday");
        File work = new File(root, "Work");
        // big.jpg is 3000x1200, a 2.5 ratio that later shows up halved to 1500x600.
        photo(new File(camera, "big.jpg"), 3000, 1200, 0, T);
        photo(new File(camera, "turned.jpg"), 40, 20, ExifInterface.ORIENTATION_ROTATE_90, T);
        // Holiday's photos are dated b, c, a, so date order differs from name order.
        photo(new File(holiday, "a.jpg"), 8, 8, 0, T + 30_000);
        photo(new File(holiday, "b.jpg"), 8, 8, 0, T + 10_000);
        photo(new File(holiday, "c.jpg"), 8, 8, 0, T + 20_000);
        photo(new File(work, "w.jpg"), 8, 8, 0, T);
        // Folder times are set after their photos are written, since adding files updates a
        // folder's time. The dates run Holiday, Work, Camera, against name order Camera, Holiday,
        // Work.
        holiday.setLastModified(T + 10_000);
        work.setLastModified(T + 20_000);
        camera.setLastModified(T + 30_000);
    }

    /** Taps a home mode button and starts the picker with the intent it sends. */
    private PickImageActivity openPicker(int button) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        home.findViewById(button).performClick();
        // Taking the intent from the home screen carries whatever mode extras the button set into
        // the picker.
        Intent intent = shadowOf(home).getNextStartedActivity();
        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class, intent).setup().get();
        idle();
        return picker;
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((ImageItem) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static View row(GridView grid, int i) {
        // Each row is built fresh from the adapter, so its click goes through the listener getView
        // sets up.
        return grid.getAdapter().getView(i, null, grid);
    }

    private static void tap(GridView grid, String name) {
        // Rows are found by item name, which keeps taps independent of the current sort.
        row(grid, names(grid).indexOf(name)).performClick();
    }

    private static void sortBy(PickImageActivity picker, int option) {
        picker.findViewById(R.id.btnsorting).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // option is the index into the sort dialog's item list.
        shadowOf(dialog).clickOnItem(option);
        idle();
    }

    @Test
    public void pickingOnePhotoOpensEachModesEditorWithScaledUprightCopy() throws Exception {
        library();
        int[] buttons = {R.id.slim_btn, R.id.fat_btn, R.id.tallshort_btn};
        Class<?>[] editors = {MakeSlimActivity.class, MakeMeFatActivity.class, MakeTallShortActivity.class};
        String[] picks = {"big.jpg", "turned.jpg", "big.jpg"};
        for (int i = 0; i < 3; i++) {
            // Cleared each round, so the checks below see the copy made for this pick only.
            PickImageActivity.tempBitmap = null;
            PickImageActivity picker = openPicker(buttons[i]);
            tap(picker.findViewById(R.id.gridViewAlbum), "Camera");
            tap(picker.findViewById(R.id.gridViewListAlbum), picks[i]);

            assertEquals(editors[i].getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
            Bitmap copy = PickImageActivity.tempBitmap;
            if (i == 1) {
                // EXIF 90 turns the 40x20 photo a quarter clockwise: its left (red) half on top
                assertEquals(20, copy.getWidth());
                assertEquals(40, copy.getHeight());
                // Pixel (10, 3) near the top must be red and (10, 36) near the bottom blue.
                assertTrue(Color.red(copy.getPixel(10, 3)) > 200 && Color.blue(copy.getPixel(10, 3)) < 60);
                assertTrue(Color.blue(copy.getPixel(10, 36)) > 200 && Color.red(copy.getPixel(10, 36)) < 60);
            } else {
                // big.jpg arrives halved, 3000x1200 to 1500x600, keeping its 2.5 ratio.
                assertEquals(1500, copy.getWidth());
                assertEquals(600, copy.getHeight());
            }
        }
    }

    @Test
    public void albumsAreGroupedByBucketWithTheirNamesAndCounts() throws Exception {
        library();
        PickImageActivity picker = openPicker(R.id.slim_btn);
        GridView albums = picker.findViewById(R.id.gridViewAlbum);

        List<String> labels = new ArrayList<>();
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            labels.add(((TextView) row(albums, i).findViewById(R.id.name_album)).getText().toString());
        }
        // Each label is the bucket name with its photo count, in name order before any sort is
        // chosen.
        assertEquals(Arrays.asList("Camera (2)", "Holiday (3)", "Work (1)"), labels);

        tap(albums, "Holiday");
        assertEquals("Holiday", ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg"), names(picker.findViewById(R.id.gridViewListAlbum)));
    }

    @Test
    public void theFourSortsOrderAlbumsAndPhotosAsTheDialogSays() throws Exception {
        library();
        PickImageActivity picker = openPicker(R.id.slim_btn);
        GridView albums = picker.findViewById(R.id.gridViewAlbum);
        GridView photos = picker.findViewById(R.id.gridViewListAlbum);

        // 0 name A-Z, 1 name Z-A, 2 oldest first, 3 newest first
        String[][] albumOrders = {{"Camera", "Holiday", "Work"}, {"Work", "Holiday", "Camera"},
                {"Holiday", "Work", "Camera"}, {"Camera", "Work", "Holiday"}};
        // Starting from newest first means the first sort already differs from the default name
        // order, so a sort that did nothing fails. Oldest first gives Holiday (T+10 s), Work (T+20
        // s), Camera (T+30 s).
        for (int i = 3; i >= 0; i--) {
            sortBy(picker, i);
            assertEquals("album sort " + i, Arrays.asList(albumOrders[i]), names(albums));
        }

        // The last album sort applied is name A-Z; photos inside Holiday are then sorted the same
        // four ways. Oldest first gives b, c, a.
        tap(albums, "Holiday");
        String[][] photoOrders = {{"a.jpg", "b.jpg", "c.jpg"}, {"c.jpg", "b.jpg", "a.jpg"},
                {"b.jpg", "c.jpg", "a.jpg"}, {"a.jpg", "c.jpg", "b.jpg"}};
        for (int i = 3; i >= 0; i--) {
            sortBy(picker, i);
            assertEquals("photo sort " + i, Arrays.asList(photoOrders[i]), names(photos));
        }
    }

    @Test
    public void cameraResultReachesTheEditorTurnedUpright() throws Exception {
        PickImageActivity picker = openPicker(R.id.tallshort_btn);
        picker.findViewById(R.id.camera_btn).performClick();
        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        // The camera writes where it was told, temp1.jpg at the storage root: a 40x20 shot whose
        // EXIF says turn it 270 clockwise
        File shot = new File(((Uri) capture.getParcelableExtra("output")).getPath());
        assertEquals(new File(root, "temp1.jpg"), shot);
        // The shot is written only after the capture intent is sent, since the picker reads the
        // file on the result.
        photo(shot, 40, 20, ExifInterface.ORIENTATION_ROTATE_270, T);
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);

        assertEquals(MakeTallShortActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        Bitmap upright = PickImageActivity.cameraBitmap;
        // A 270 turn swaps 40x20 to 20x40.
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
        // A quarter anticlockwise puts the left (red) half at the bottom
        assertTrue(Color.blue(upright.getPixel(10, 3)) > 200 && Color.red(upright.getPixel(10, 3)) < 60);
        assertTrue(Color.red(upright.getPixel(10, 36)) > 200 && Color.blue(upright.getPixel(10, 36)) < 60);
        // The picker deletes the camera file once it has read it.
        assertFalse(shot.exists());
    }

    @Test
    public void aPhotoThatCannotBeReadKeepsThePickerOpenForTheNextPick() throws Exception {
        library();
        PickImageActivity picker = openPicker(R.id.fat_btn);
        tap(picker.findViewById(R.id.gridViewAlbum), "Holiday");
        // a.jpg is deleted after the album was listed.
        assertTrue(new File(root, "Pictures/Holiday/a.jpg").delete());
        tap(picker.findViewById(R.id.gridViewListAlbum), "a.jpg");
        // An unreadable pick starts nothing and toasts.
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertEquals("Can't open this image", ShadowToast.getTextOfLatestToast());

        tap(picker.findViewById(R.id.gridViewListAlbum), "b.jpg");
        assertEquals(MakeMeFatActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        // b.jpg opens at its own 8 px width, since small photos are not scaled down.
        assertEquals(8, PickImageActivity.tempBitmap.getWidth());
    }

    @Test
    public void aCameraThatReturnsNoPhotoLeavesThePickerOpen() throws Exception {
        PickImageActivity picker = openPicker(R.id.slim_btn);
        picker.findViewById(R.id.camera_btn).performClick();
        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Clearing the queue makes the null checks below see only what the results start.
        shadowOf(picker).clearNextStartedActivities();
        // Cancelled in the camera: no temp1.jpg
        shadowOf(picker).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(picker).getNextStartedActivity());

        // Storage whose files cannot be listed
        Files.walk(root.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        assertNull(root.listFiles());
        // RESULT_OK with no file and no listable storage must start nothing and keep the picker
        // open.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void albumPickAfterACameraPhotoOpensThePickedPhoto() throws Exception {
        library();
        for (int button : new int[]{R.id.slim_btn, R.id.fat_btn}) {
            PickImageActivity picker = openPicker(button);
            picker.findViewById(R.id.camera_btn).performClick();
            Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
            // An upright 40x20 shot, a 2:1 ratio, unlike big.jpg's 2.5.
            photo(new File(root, "temp1.jpg"), 40, 20, 0, T);
            shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
            // The camera photo goes through its editor, which recycles it when it closes.
            startEditor(picker).pause().stop().destroy();

            tap(picker.findViewById(R.id.gridViewAlbum), "Camera");
            tap(picker.findViewById(R.id.gridViewListAlbum), "big.jpg");
            // The slim editor shows a copy, the fat editor the photo fitted to its view: 1500x600.
            Bitmap shown = startEditor(picker).get() instanceof MakeSlimActivity
                    ? MakeSlimActivity.workingBitmap : BitmapCache.getInstance().getBitmap("original");
            // A 2.5 ratio, within 0.05, shows the editor got big.jpg and not the 2:1 camera shot.
            assertEquals(2.5f, (float) shown.getWidth() / shown.getHeight(), 0.05f);
        }
    }

    private static ActivityController<? extends Activity> startEditor(Activity picker) throws Exception {
        // The editor is built from the class named in the picker's intent, with that intent, so
        // its extras reach it.
        Intent intent = shadowOf(picker).getNextStartedActivity();
        ActivityController<? extends Activity> editor = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // 300 ms lets the editor's delayed setup work run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return editor;
    }

    @Test
    public void refusedPermissionClosesTheScreenAndGrantedLoadsAlbums() throws Exception {
        library();
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};

        PickImageActivity refused = openPicker(R.id.fat_btn);
        // The picker asks for read permission with request code 1001.
        assertEquals(1001, shadowOf(refused).getLastRequestedPermission().requestCode);
        // The denied result is fed straight to the callback, and the picker closes.
        refused.onRequestPermissionsResult(1001, read, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());

        PickImageActivity granted = openPicker(R.id.fat_btn);
        granted.onRequestPermissionsResult(1001, read, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertFalse(granted.isFinishing());
        // Once granted, the albums load in name order.
        assertEquals(Arrays.asList("Camera", "Holiday", "Work"), names(granted.findViewById(R.id.gridViewAlbum)));
    }

    @Test
    public void backClosesAnOpenAlbumBeforeTheScreen() throws Exception {
        library();
        PickImageActivity picker = openPicker(R.id.slim_btn);
        GridView photos = picker.findViewById(R.id.gridViewListAlbum);
        tap(picker.findViewById(R.id.gridViewAlbum), "Holiday");
        assertEquals(View.VISIBLE, photos.getVisibility());

        // With an album open, back hides and empties the photo grid but keeps the screen.
        picker.onBackPressed();
        assertEquals(View.GONE, photos.getVisibility());
        assertEquals(0, photos.getAdapter().getCount());
        assertFalse(picker.isFinishing());

        // The on-screen back button closes the picker.
        picker.findViewById(R.id.btnBack).performClick();
        assertTrue(picker.isFinishing());
    }
}
