/*
 * Robolectric tests that drive the app's start-up and home flows end to end: the splash launch
 * with its daily reminder alarm, the home strip of saved photos, the more menu, the back-button
 * rate prompt and exit screen, the my-photos grid, the photo preview and the app-open ad log. The
 * setup clears the static MainActivity.hasLaunched and makes AsyncTasks run inline, so their
 * results sit on the main looper until idle() drains it. Photos are small JPEG files written into
 * the folder the screens scan, and storage permission is granted before home starts. Each
 * nextStarted() call removes and returns the oldest recorded activity start, so the checks read
 * starts in the order they happened.
 */
package velleren.brembp.bodyshapethinfatslim.Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.BitmapDrawable;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import velleren.brembp.bodyshapethinfatslim.CommonUtil.BodyNotificationReceiver;
import velleren.brembp.bodyshapethinfatslim.R;

/** Launch, reminder, home, more menu, back, my photos, preview, app-open ads. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The Robolectric application for this test, used for preferences, system services,
     * permissions and recorded activity starts.
     */
    private Application app;
    /**
     * The folder whose files the home strip and my-photos grid list; tests write photos here and
     * check that deletes remove them.
     */
    private File photoDir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The flag is static. Resetting it keeps a home started in one test from making a later
        // splash skip its 3 s wait, which the launch test relies on.
        MainActivity.hasLaunched = false;
        // The screens' AsyncTasks run at once; their results are posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The name must match the app's save folder exactly, or the listing and deletion checks
        // would look at the wrong place.
        photoDir = new File(Environment.getExternalStorageDirectory(), "Body Shape Retouch Editor");
    }

    private void grantStorage() {
        // Call this before starting home. Home checks the permission when it is created and, as
        // one test shows, requests it when it is missing.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void savePhotos(String... names) throws Exception {
        photoDir.mkdirs();
        for (String name : names) {
            // The image content does not matter; only the file name and the file's existence are
            // checked. mkdirs does nothing when the folder already exists.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(photoDir, name));
        }
    }

    // Runs posted results and the next layout pass, well short of the splash's 3 s.
    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Returns null when no start is waiting, which the launch test uses to prove that home has not
     * opened yet.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Share flows wrap their intent in a chooser. This checks the wrapper and returns the intent
     * it carries.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private MainActivity startHome() {
        // setup() runs create, start and resume; idle() then delivers the posted scan result so
        // the strip is filled.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return home;
    }

    private Uri storePage() {
        // The store link that the share text, the rate button and the preview share are all
        // compared against.
        return Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName());
    }

    /**
     * Messages are returned in the order they were logged, so callers can check what came after a
     * given line.
     */
    private List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void launchStoresTodaySetsDailyAlarmAndOpensHomeAfterThreeSeconds() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FirstLoadActivity.class.getName(), launch.getComponent().getClassName());
        // This is read before setup because creating and showing the splash advances the clock.
        long launched = SystemClock.uptimeMillis();
        FirstLoadActivity splash = Robolectric.buildActivity(FirstLoadActivity.class, launch).setup().get();

        // Day-month-year with two-digit day and month, the form the splash stores under the key
        // noti.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals(today, app.getSharedPreferences("noticheck", 0).getString("noti", null));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // A wake-up alarm that repeats every day, set for 10:30 local time and aimed at
        // BodyNotificationReceiver.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(BodyNotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Showing the window moves the clock, so the 3 s are counted from the launch.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(launched + 2900 - SystemClock.uptimeMillis()));
        assertNull(nextStarted());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Once home has run in this process, a new start of the splash opens it at once.
        Robolectric.buildActivity(MainActivity.class, home).setup();
        // The same launch intent is used; the next start is home itself, with no idling in
        // between.
        FirstLoadActivity again = Robolectric.buildActivity(FirstLoadActivity.class, launch).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void reminderSkipsTheDayTheAppWasOpenedThenNotifiesWithTapToHome() throws Exception {
        // Creating the splash stores today's mark and schedules the alarm that is fired by hand
        // below.
        Robolectric.buildActivity(FirstLoadActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        SharedPreferences noticheck = app.getSharedPreferences("noticheck", 0);

        // The app was opened today: the alarm clears the mark and posts nothing.
        alarm.operation.send();
        idle();
        assertFalse(noticheck.contains("noti"));
        assertEquals(0, shadowOf(notifications).size());

        // The first send cleared the mark, so this send counts as a day the app was not opened and
        // posts one notification.
        alarm.operation.send();
        idle();
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The notification uses channel "default", shows the app name and a fixed big text, and a
        // tap opens home.
        assertEquals("default", posted.getChannelId());
        assertEquals(app.getString(R.string.app_name), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Make your body thin , fat and slim using body editor functions , click to start",
                posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void homeStripListsSavedPhotosByDescendingNameAndTapOpensPreview() throws Exception {
        grantStorage();
        // The files are written out of order to show that the strip sorts them and does not keep
        // creation order.
        savePhotos("a.jpg", "c.jpg", "b.jpg");
        MainActivity home = startHome();

        RecyclerView strip = home.findViewById(R.id.image_list_view);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_all).getVisibility());
        assertEquals(3, strip.getAdapter().getItemCount());
        // Sorted by descending name the strip holds c, b, a, so child 0 is c.jpg and child 1 is
        // b.jpg.
        strip.getChildAt(0).findViewById(R.id.ivImageThumb).performClick();
        Intent preview = nextStarted();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(new File(photoDir, "c.jpg").getPath(), preview.getStringExtra("ImagePath"));
        strip.getChildAt(1).findViewById(R.id.ivImageThumb).performClick();
        assertEquals(new File(photoDir, "b.jpg").getPath(), nextStarted().getStringExtra("ImagePath"));
    }

    @Test
    public void aTapWhileTheStripIsRescannedOnReturnOpensThePhotoItShows() throws Exception {
        grantStorage();
        savePhotos("a.jpg", "b.jpg");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        RecyclerView strip = controller.get().findViewById(R.id.image_list_view);

        // Back on home the rescan runs off the main thread; here it ends before its result is posted.
        List<Runnable> scans = new ArrayList<>();
        // Scans are queued here instead of run, so the test controls when the rescan's background
        // part runs.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        savePhotos("c.jpg");
        // Pausing and resuming brings home back to the front, which starts the rescan.
        controller.pause().resume();
        // The background part has finished but its result is only posted, so the adapter still
        // holds the old list, b then a.
        scans.get(0).run();
        assertEquals(2, strip.getAdapter().getItemCount());
        // A tap in this gap must open the photo the old list shows at that spot, b.jpg, and not
        // c.jpg, which heads the new list.
        strip.getChildAt(0).findViewById(R.id.ivImageThumb).performClick();
        assertEquals(new File(photoDir, "b.jpg").getPath(), nextStarted().getStringExtra("ImagePath"));
        // Draining the looper delivers the rescan's result, and the new file makes three.
        idle();
        assertEquals(3, strip.getAdapter().getItemCount());
    }

    @Test
    public void homeAsksForStorageHidesAnEmptyStripAndEachModeOpensTheSingleImagePicker() throws Exception {
        MainActivity home = startHome();
        // Without storage permission, home's first request is for write access.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // Only names ending in jpg count; with none the strip and "view all" hide.
        grantStorage();
        // b.JPG is skipped, so the jpg match is case-sensitive.
        savePhotos("a.png", "b.JPG");
        home = startHome();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.image_list_view).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.view_all).getVisibility());

        // Each mode button sets only its own static flag and opens the picker limited to exactly
        // one image. For i = 1 the flags must be false, true, false.
        int[] buttons = {R.id.slim_btn, R.id.fat_btn, R.id.tallshort_btn};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent picker = nextStarted();
            assertEquals(PickImageActivity.class.getName(), picker.getComponent().getClassName());
            assertEquals(1, picker.getIntExtra("KEY_LIMIT_MAX_IMAGE", 0));
            assertEquals(1, picker.getIntExtra("KEY_LIMIT_MIN_IMAGE", 0));
            assertEquals(Arrays.asList(i == 0, i == 1, i == 2),
                    Arrays.asList(MainActivity.isSlimMode, MainActivity.isFatMode, MainActivity.isTallShortMode));
        }
    }

    @Test
    public void moreMenuSharesTheAppRatesAndOpensThePrivacyPolicy() {
        grantStorage();
        MainActivity home = startHome();

        home.findViewById(R.id.more_btn).performClick();
        // The more button shows a popup; its latest instance holds the menu's views.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.shareapp).performClick();
        Intent share = chosen(nextStarted());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text must name the app and end with the store link.
        assertTrue(text, text.contains(app.getString(R.string.app_name)) && text.endsWith(storePage().toString()));
        assertFalse(menu.isShowing());

        home.findViewById(R.id.more_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rateapp).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        // When the rate dialog is opened from the menu, its "never" choice is hidden.
        assertEquals(View.GONE, rate.findViewById(R.id.di_never).getVisibility());
        rate.findViewById(R.id.di_rate_now).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(storePage(), store.getData());

        home.findViewById(R.id.more_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.privacy).performClick();
        Intent privacy = nextStarted();
        assertEquals(BodyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        BodyPolicyActivity policy = Robolectric.buildActivity(BodyPolicyActivity.class, privacy).setup().get();
        WebView page = policy.findViewById(R.id.webViewprivacy);
        // The policy page is a bundled asset, loaded into the web view.
        assertEquals("file:///android_asset/pp_policy.html", shadowOf(page).getLastLoadedUrl());
        policy.findViewById(R.id.settingback).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void backShowsRatePromptOnceThenOpensExitScreen() {
        grantStorage();
        MainActivity home = startHome();

        home.onBackPressed();
        // The first back on home shows the rate prompt instead of leaving.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.di_rate_now).performClick();
        // Rate now saves shownever as true under apprater, opens the store page and closes the
        // prompt.
        assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("shownever", false));
        assertEquals(storePage(), nextStarted().getData());
        assertFalse(prompt.isShowing());

        // On the same home, the second back goes to the exit screen.
        home.onBackPressed();
        assertEquals(ExitActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With "shownever" saved, a new home's first back skips the prompt.
        MainActivity again = startHome();
        again.onBackPressed();
        Intent exit = nextStarted();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // The latest dialog is still the earlier, closed prompt, so no new one was shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Both the yes and no buttons finish the exit screen.
        ExitActivity leave = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        leave.findViewById(R.id.exit_yes).performClick();
        assertTrue(leave.isFinishing());
        ExitActivity stay = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        stay.findViewById(R.id.exit_no).performClick();
        assertTrue(stay.isFinishing());
    }

    @Test
    public void myPhotosListsSavedPhotosAndDeleteAllEmptiesTheFolder() throws Exception {
        grantStorage();
        savePhotos("a.jpg", "b.jpg");
        MainActivity home = startHome();
        // View all opens the my-photos screen; its intent is then used to build that screen.
        home.findViewById(R.id.view_all).performClick();
        MySlimPhotosActivity photos = Robolectric.buildActivity(MySlimPhotosActivity.class, nextStarted()).setup().get();
        idle();
        assertEquals(2, ((GridView) photos.findViewById(R.id.image_list)).getAdapter().getCount());
        // The "no photos" text stays gone while the grid has items.
        assertEquals(View.GONE, photos.findViewById(R.id.info_txt).getVisibility());

        photos.findViewById(R.id.btndeleteall).performClick();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming "delete all" removes the whole folder, not only its files. The screen then
        // finishes and starts itself again.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(photoDir.exists());
        assertTrue(photos.isFinishing());
        Intent restarted = nextStarted();
        assertEquals(MySlimPhotosActivity.class.getName(), restarted.getComponent().getClassName());
        MySlimPhotosActivity emptied = Robolectric.buildActivity(MySlimPhotosActivity.class, restarted).setup().get();
        idle();
        // The restarted screen finds nothing, so the grid is empty and the info text shows.
        assertEquals(0, ((GridView) emptied.findViewById(R.id.image_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, emptied.findViewById(R.id.info_txt).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewSharesTheImageAndDeleteReturnsToMyPhotos() throws Exception {
        grantStorage();
        savePhotos("a.jpg");
        File photo = new File(photoDir, "a.jpg");
        MySlimPhotosActivity photos = Robolectric.buildActivity(MySlimPhotosActivity.class).setup().get();
        idle();
        GridView grid = photos.findViewById(R.id.image_list);
        // A tap on a grid thumbnail opens the preview with the file's path as ImagePath.
        grid.getChildAt(0).findViewById(R.id.ivImageThumb).performClick();
        Intent open = nextStarted();
        assertEquals(photo.getPath(), open.getStringExtra("ImagePath"));
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, open).setup().get();

        preview.findViewById(R.id.btnShare1).performClick();
        Intent share = chosen(nextStarted());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The image is shared as image/jpg with a file URI stream and text that ends with the
        // store link.
        assertEquals("image/jpg", share.getType());
        assertEquals(Uri.fromFile(photo), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(storePage().toString()));

        preview.findViewById(R.id.btnDelete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(photo.exists());
        assertEquals(MySlimPhotosActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(preview.isFinishing());

        // Opened again for the file that is gone, the preview shows no photo.
        PhotoPreviewActivity gone = Robolectric.buildActivity(PhotoPreviewActivity.class, open).setup().get();
        // Opened with the old intent, the preview's drawable holds no bitmap because the file is
        // gone.
        assertNull(((BitmapDrawable) ((ImageView) gone.findViewById(R.id.iv_image)).getDrawable()).getBitmap());
    }

    @Test
    public void appOpenManagerAsksForAnAdOnForegroundAndShowsNoneWithoutFill() {
        // Robolectric installs no manifest providers; the platform would create this one at start.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.buildActivity(FirstLoadActivity.class).setup();
        idle();
        List<String> messages = logs("AppOpenManager");
        // The first "Can not show ad." marks the point where the request starts. A "failed to
        // load" must come at or after it, and "Will show ad." must never appear, since no ad loads
        // in the test environment.
        int cannotShow = messages.indexOf("Can not show ad.");
        assertTrue(messages.toString(), cannotShow >= 0);
        assertTrue(messages.toString(), messages.subList(cannotShow, messages.size()).contains("failed to load"));
        assertFalse(messages.contains("Will show ad."));
    }
}
