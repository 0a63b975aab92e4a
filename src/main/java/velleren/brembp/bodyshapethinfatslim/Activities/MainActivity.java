/*
 * Drives the home screen. Three mode buttons record the chosen edit mode in static flags and open
 * the single-image picker. A horizontal strip lists saved JPEG photos, and an overflow popup
 * offers sharing, rating and the privacy page. The strip is filled by LoadImagesTask, which scans
 * the app's folder on external storage in the background and swaps in a new imagePaths list that
 * ImageAdapter then reads; the scan runs after the storage permission check in both onCreate and
 * onResume. Back presses go through a rate prompt, whose state lives in the apprater preferences,
 * before the exit screen opens.
 */
package velleren.brembp.bodyshapethinfatslim.Activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import velleren.brembp.bodyshapethinfatslim.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends AppCompatActivity {
    private AdView adView;
    /**
     * Read by other screens to know which edit mode was picked; each mode button sets its own flag
     * true and the other two false. isSlimMode has no initializer, so it stays null, not false,
     * until one of the buttons is tapped.
     */
    public static Boolean isSlimMode, isFatMode = false, isTallShortMode = false;
    ArrayList<String> imagePaths;
    RecyclerView imageListView;
    /**
     * Static, so it lasts as long as the process rather than this activity instance.
     */
    public static boolean hasLaunched = false;
    ImageLoader imageLoader;
    TextView viewAllButton;
    PopupWindow morePopup;
    ImageView slimButton, tallShortButton, fatButton, moreButton, rateNowButton, rateNeverButton, dividerBottom, dividerTop;
    /**
     * Loaded from preferences by checkRateConditions just before showRateDialog can run, so the
     * increment in the rate-now handler starts from the stored value.
     */
    int rateShowCount, neverCount;
    Dialog rateDialog;
    boolean hasShownNever = false, backPressedOnce = false;


    /**
     * Configures the shared ImageLoader singleton. It must run before any thumbnail is bound,
     * which holds because onCreate calls it before the first LoadImagesTask starts. Bitmaps decode
     * as RGB_565, which uses two bytes per pixel instead of the four of ARGB_8888. The memory
     * cache holds weak references, and each image fades in over 400 ms.
     */
    private void initImageLoader() {

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());

        config.memoryCache(new WeakMemoryCache());

        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.cacheInMemory();
        options.cacheOnDisc();
        options.bitmapConfig(Bitmap.Config.RGB_565);
        FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(400);
        options.displayer(displayer);
        config.defaultDisplayImageOptions(options.build());

        ImageLoaderConfiguration configuration = config.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);


    }

    @Override
    public void onBackPressed() {
        // The first press runs checkRateConditions and arms the flag; since nothing in this class
        // clears backPressedOnce, every later press opens ExitActivity.
        if (backPressedOnce) {
            openExitScreen();
        } else {
            backPressedOnce = true;
            checkRateConditions();
        }
    }

    public void openExitScreen() {
        Intent i = new Intent(this, ExitActivity.class);
        startActivity(i);
    }



    /**
     * Builds an untitled, non-cancelable dialog on a transparent window from the rate layout and
     * keeps the dialog and its two buttons in fields. Only the rate-now button records anything;
     * the never button just dismisses the dialog.
     */
    private void showRateDialog() {


        rateDialog = new Dialog(MainActivity.this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setCancelable(false);
        rateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        rateDialog.setContentView(R.layout.rate_us_layout);

        rateNeverButton = rateDialog.findViewById(R.id.di_never);
        rateNowButton = rateDialog.findViewById(R.id.di_rate_now);


        rateNeverButton.setOnClickListener(view -> {

            rateDialog.dismiss();

        });

        rateNowButton.setOnClickListener(view -> {
            // neverCount was loaded by checkRateConditions, so it rises by one from the stored
            // value. On the first tap (0 to 1) shownever is also set, which makes every later
            // checkRateConditions skip the dialog and open the exit screen.
            neverCount++;
            SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("show_never", neverCount);
            if (neverCount == 1) {
                editor.putBoolean("shownever", true);
            }
            editor.apply();
            openStore();
            rateDialog.dismiss();
        });

        rateDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Lets a later start of the splash skip its delay and ad.
        hasLaunched = true;
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // An empty builder yields a VM policy with no checks, and setting it replaces any VM
        // policy already in place.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        dividerTop = findViewById(R.id.devider_ly1);
        dividerBottom = findViewById(R.id.devider_ly);


        slimButton = findViewById(R.id.slim_btn);
        slimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSlimMode = true;
                isFatMode = isTallShortMode = false;
                openPicker();
            }
        });
        initImageLoader();

        imageListView = findViewById(R.id.image_list_view);

        // Before Android 6.0 storage access is granted at install time, so the scan starts at
        // once. From 6.0 on, it starts here only if the permission is already held; otherwise a
        // request with code 102 is made instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);


            } else {

                new LoadImagesTask().execute();

            }
        } else {
            new LoadImagesTask().execute();
        }


        viewAllButton = findViewById(R.id.view_all);
        viewAllButton.setPaintFlags(viewAllButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, MySlimPhotosActivity.class);
                startActivity(intent);
            }
        });

        tallShortButton = findViewById(R.id.tallshort_btn);
        tallShortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isTallShortMode = true;
                isSlimMode = isFatMode = false;
                openPicker();

            }
        });

        fatButton = findViewById(R.id.fat_btn);
        fatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFatMode = true;
                isSlimMode = isTallShortMode = false;
                openPicker();
            }
        });


        moreButton = findViewById(R.id.more_btn);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a fresh popup and overwrites morePopup, which the item handlers
                // then dismiss.
                morePopup = new PopupWindow(MainActivity.this);
                morePopup.setBackgroundDrawable(new BitmapDrawable());
                LayoutInflater inflater = getLayoutInflater();
                View customView = inflater.inflate(R.layout.pop_window, null);
                morePopup.setContentView(customView);

                LinearLayout shareAppLayout = customView.findViewById(R.id.shareapp);
                LinearLayout rateAppLayout = customView.findViewById(R.id.rateapp);
                LinearLayout privacyLayout = customView.findViewById(R.id.privacy);

                shareAppLayout.setOnClickListener(view12 -> {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(android.content.Intent.EXTRA_TEXT, "Try this awesome application " + getResources().getString(R.string.app_name) + " .click the link to download now http://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(i, "Share using"));
                    morePopup.dismiss();
                });
                rateAppLayout.setOnClickListener(view13 -> {
                    morePopup.dismiss();
                    // This rate dialog differs from showRateDialog: the never button is hidden and
                    // rating writes no preferences, so it does not change what checkRateConditions
                    // decides.
                    Dialog menuRateDialog = new Dialog(MainActivity.this);
                    menuRateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    menuRateDialog.setCancelable(false);
                    menuRateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    menuRateDialog.setContentView(R.layout.rate_us_layout);
                    ImageView rateNeverButton = menuRateDialog.findViewById(R.id.di_never);
                    rateNeverButton.setVisibility(View.GONE);
                    ImageView rateNowButton = menuRateDialog.findViewById(R.id.di_rate_now);
                    rateNowButton.setOnClickListener(rateNow -> {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        menuRateDialog.dismiss();
                    });
                    menuRateDialog.show();
                });
                privacyLayout.setOnClickListener(view14 -> {
                    morePopup.dismiss();
                    Intent intent = new Intent(MainActivity.this, BodyPolicyActivity.class);
                    startActivity(intent);
                });
                // Focusable with outside touches enabled, so together with the background set
                // above the popup takes key input and a touch outside it closes it. It opens under
                // the more button, 20 pixels lower.
                morePopup.setFocusable(true);
                morePopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                morePopup.setOutsideTouchable(true);
                morePopup.showAsDropDown(view, 0, 20);
            }
        });
    }


    /**
     * Decides what a first back press does, using the apprater preferences. With fresh preferences
     * (0, 0, false) the dialog shows; once shownever is true, the exit screen opens instead. If
     * shownever is false but neverCount is at least 1 and rateShowCount is at least 2, neither
     * happens.
     */
    public void checkRateConditions() {
        SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
        neverCount = prefs.getInt("show_never", 0);
        rateShowCount = prefs.getInt("show_rate", 0);
        hasShownNever = prefs.getBoolean("shownever", false);

        if (!hasShownNever) {
            if (neverCount < 1 || rateShowCount < 2) {
                showRateDialog();
            }

        } else {
            openExitScreen();
        }
    }

    /**
     * Asks PickImageActivity for exactly one image, with both limits set to 1; the result comes
     * back to this activity under request code 1001.
     */
    public void openPicker() {

        Intent intent = new Intent(this, PickImageActivity.class);
        intent.putExtra("KEY_LIMIT_MAX_IMAGE", 1);
        intent.putExtra("KEY_LIMIT_MIN_IMAGE", 1);
        startActivityForResult(intent, 1001);


    }

    public void openStore() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
    }

    /**
     * Reads the activity's imagePaths field on each call, not a copy, so it shows whatever list
     * LoadImagesTask installed last.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {


        @Override
        public void onBindViewHolder(ImageViewHolder holder, final int position) {
            imageLoader.displayImage(Uri.parse("file://" + imagePaths.get(position)).toString(), holder.thumbnail);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(MainActivity.this, PhotoPreviewActivity.class);
                    intent.putExtra("ImagePath", imagePaths.get(position));
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_screen_list, parent, false);
            return new ImageViewHolder(view);
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {


            ImageView thumbnail;

            ImageViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.ivImageThumb);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, so photos saved while the activity was away show
        // up in the strip. Permission handling matches onCreate but uses request code 101, and any
        // exception is only printed.
        try {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);

                } else {
                    new LoadImagesTask().execute();

                }
            } else {
                new LoadImagesTask().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Scans the photo folder off the main thread, then replaces imagePaths and shows or hides the
     * photo strip on the main thread.
     */
    class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog progressDialog = null;
        ImageAdapter adapter;
        ArrayList<String> foundPaths;

        LoadImagesTask() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The folder is named after the app_name string and sits directly under the external
            // storage root.
            String imagesPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
            // The scan fills a list of its own, which onPostExecute hands to the strip on the main
            // thread, so the adapter on screen keeps reading the list it shows until then.
            foundPaths = new ArrayList<>();

            File imagesDir = new File(imagesPath);
            if (imagesDir.exists()) {
                String[] paths = imagesDir.list();
                for (String myFile : paths) {
                    File file = new File(imagesDir.getPath() + "/" + myFile);
                    // The suffix test is case-sensitive and needs no dot, so a.JPG is skipped
                    // while a file named photojpg is kept.
                    if (file.getName().endsWith("jpg")) {
                        foundPaths.add(file.getPath());
                    }
                }
                // Reverse string order compares characters rather than numbers: photo_9.jpg comes
                // before photo_10.jpg because 9 is greater than 1.
                Collections.sort(foundPaths, Collections.<String>reverseOrder());
            }

            // Always TRUE; onPostExecute ignores the value and works from foundPaths, which is
            // empty when the folder does not exist.
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is created only when the activity was not finishing in onPreExecute,
            // hence the null check.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Swaps in the new list before building the adapter, since ImageAdapter reads
            // imagePaths for both its count and its bindings.
            imagePaths = foundPaths;
            adapter = new ImageAdapter();
            if (imagePaths.size() > 0) {
                viewAllButton.setVisibility(View.VISIBLE);
                imageListView.setVisibility(View.VISIBLE);
                dividerTop.setVisibility(View.VISIBLE);
                dividerBottom.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);
                imageListView.setLayoutManager(layoutManager);
                imageListView.setAdapter(adapter);
            } else {
                // INVISIBLE rather than GONE, so the strip, the link and the dividers keep their
                // layout space when there are no photos.
                viewAllButton.setVisibility(View.INVISIBLE);
                imageListView.setVisibility(View.INVISIBLE);
                dividerTop.setVisibility(View.INVISIBLE);
                dividerBottom.setVisibility(View.INVISIBLE);
            }


        }

        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.show();
            }

        }
    }
}
