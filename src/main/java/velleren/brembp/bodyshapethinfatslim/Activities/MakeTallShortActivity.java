/*
 * Lets the user stretch or squeeze a photo vertically and turn it in quarter steps, then trims the
 * result and passes it on. onCreate takes the picture from PickImageActivity's static camera or
 * gallery bitmap and hands it to a ShortTallimageView, and the seek bar feeds that view a stretch
 * factor. The rotate button rebuilds the shown bitmap from the untouched source each time. Save
 * snapshots what the view draws, and a background task trims transparent borders into the static
 * processedBitmap. Then ImageEditEffectActivity is opened and this screen finishes; a banner and
 * an interstitial are loaded at start, and the interstitial is shown on the way out if it has
 * arrived.
 */
package velleren.brembp.bodyshapethinfatslim.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import velleren.brembp.bodyshapethinfatslim.Bodyedit.BitmapCache;
import velleren.brembp.bodyshapethinfatslim.Bodyedit.ShortTallimageView;
import velleren.brembp.bodyshapethinfatslim.R;

public class MakeTallShortActivity extends AppCompatActivity implements
        OnGlobalLayoutListener, OnSeekBarChangeListener {

    /**
     * Angle in degrees last applied by the rotate button, where 360 means upright; each click
     * moves it one step through 360, 90, 180, 270 and back to 360.
     */
    int rotation = 360;

    private ShortTallimageView tallImageView;
    private SeekBar scaleBar;
    private LinearLayout scaleLayout;
    /**
     * Unrotated picture taken from PickImageActivity; every rotation starts again from it, so
     * turns do not stack up on an already rotated copy.
     */
    private Bitmap sourceBitmap;
    /**
     * Snapshot of the view's drawing taken when save is pressed, then read by SaveImageTask off
     * the main thread.
     */
    public Bitmap savedBitmap;
    /**
     * Static, so the trimmed result outlives this activity, which finishes right after saving.
     */
    public static Bitmap processedBitmap = null;
    /**
     * Set to true by the save click; nothing in this class reads it.
     */
    public static boolean saveRequested=false;

    ImageView saveButton;
    ImageView backButton;
    ImageView resetButton;
    Matrix rotationMatrix;
    private AdView adView;
    /**
     * Null until the load callback delivers an ad, and set back to null after a failed load.
     */
    private InterstitialAd interstitialAd;
    String adTag = "Full_ads";

    /**
     * Shows the interstitial only if loading has already finished; otherwise it just logs, so
     * leaving the screen never waits for an ad.
     */
    private void showInterstitialAd() {
        if (this.interstitialAd != null) {
            this.interstitialAd.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Puts the seek bar back in the middle without telling the view. The listener is detached
     * while progress is set to 25 of 50, so onProgressChanged does not fire, and then it is
     * reattached; for any other seek bar only the listener swap happens.
     */
    private void resetScaleBar(SeekBar seekBar) {
        seekBar.setOnSeekBarChangeListener(null);
        if (seekBar.getId() == R.id.scale_verticle_range_bar) {
            this.scaleBar.setMax(50);
            seekBar.setProgress(25);
        }
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Asks for one interstitial using the id from resources; the answer comes later on the
     * callback, which stores the ad or clears the field.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,getString(R.string.id_full), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loadedInterstitialAd) {
                MakeTallShortActivity.this.interstitialAd = loadedInterstitialAd;
                Log.i(MakeTallShortActivity.this.adTag, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(MakeTallShortActivity.this.adTag, loadAdError.getMessage());
                MakeTallShortActivity.this.interstitialAd = null;
            }
        });
    }
    // this is to crop the image where it starts and ends
    public Bitmap cropToContent(Bitmap bitmap){
        // Finds the box around every pixel that is not fully transparent. minX and minY start at
        // the far edges and shrink to the smallest x and y. maxX and maxY grow to the largest x
        // and y.
        int minX = bitmap.getWidth();
        int minY = bitmap.getHeight();
        int maxX = 0;
        int maxY = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only an exact Color.TRANSPARENT value counts as empty, and every pixel is read
                // with its own getPixel call, so a 1000×1000 image costs a million reads, which
                // SaveImageTask keeps off the main thread.
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    if (minY > y)
                        minY = y;
                    if (maxY < y)
                        maxY = y;
                    if (minX > x)
                        minX = x;
                    if (maxX < x)
                        maxX = x;
                }
            }
        }
        // The box size is largest minus smallest plus one. If nothing is opaque, a size is 0 or
        // less and the bitmap is returned uncropped.
        int width = maxX - minX + 1;
        // Example: content spanning x 10 to 19 and y 5 to 24 gives width 10 and height 20, so a
        // 10×20 bitmap cut from (10,5) is returned.
        int height = maxY - minY + 1;
        if (width > 0 && height > 0)
            bitmap = Bitmap.createBitmap(bitmap, minX, minY, width, height);
        return bitmap;
    }

    /**
     * Builds a filtered, rotated copy of the given bitmap with rotationMatrix, which the caller
     * must set first. Two delayed posts follow: at 100 ms the view gets the new bitmap, and at 200
     * ms the view is reactivated, the seek bar is recentred without firing, stretch type 301 is
     * set and restoreOriginal is called. The delays decide the order, so the 200 ms setup always
     * runs after setBitmap.
     */
    public void showRotatedBitmap(Bitmap bitmap) {
        final Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tallImageView.setActive(true);
                resetScaleBar(MakeTallShortActivity.this.scaleBar);
                tallImageView.setStretchType(301);
                tallImageView.restoreOriginal();

                saveButton.setVisibility(View.VISIBLE);
                scaleLayout.setVisibility(View.VISIBLE);
            }
        }, 200);

        // Runs before the 200 ms block above, even though it is posted second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tallImageView.setBitmap(finalBitmap);
            }
        }, 100);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The static pictures are cleared once the user leaves, so a later visit to this screen
        // does not pick up the old one.
        PickImageActivity.tempBitmap = null;
        PickImageActivity.cameraBitmap = null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_make_tallshort);
        loadInterstitialAd();
        this.adView = findViewById(R.id.adView);
        this.adView.loadAd(new AdRequest.Builder().build());



        this.backButton = findViewById(R.id.imageView_back);
        this.backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        this.scaleLayout = findViewById(R.id.layout_vericle_scalerange);
        this.scaleBar = findViewById(R.id.scale_verticle_range_bar);

        this.tallImageView = findViewById(R.id.custom_view);
        // Fires after the view is laid out; onGlobalLayout removes it after the first pass.
        this.tallImageView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // The camera picture wins when both statics are set; if neither is set, sourceBitmap stays
        // null.
        if (PickImageActivity.cameraBitmap != null) {
            this.sourceBitmap = PickImageActivity.cameraBitmap;
        } else if (PickImageActivity.tempBitmap != null) {
            this.sourceBitmap = PickImageActivity.tempBitmap;
        }

        // Same two-step setup as in showRotatedBitmap, here for the first picture. These runnables
        // run only after onCreate returns, so saveButton, which is assigned further down, is set
        // by the time the 200 ms one uses it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tallImageView.setActive(true);
                resetScaleBar(MakeTallShortActivity.this.scaleBar);
                tallImageView.setStretchType(301);
                tallImageView.restoreOriginal();

                saveButton.setVisibility(View.VISIBLE);
                scaleLayout.setVisibility(View.VISIBLE);
            }
        }, 200);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tallImageView.setBitmap(sourceBitmap);
            }
        }, 100);

        // Range 0 to 50 with 25 in the middle, which onProgressChanged turns into 0.75 to 1.25.
        // The listener is attached after setProgress, so the starting value does not reach the
        // view.
        this.scaleBar.setMax(50);
        this.scaleBar.setProgress(25);
        this.scaleBar.setOnSeekBarChangeListener(this);
        this.saveButton = findViewById(R.id.imageView_Save);
        this.saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view is deactivated before the snapshot. The drawing cache is then copied
                // into an immutable ARGB_8888 bitmap and destroyed, so savedBitmap owns its own
                // pixels.
                saveRequested=true;
                tallImageView.setActive(false);
                tallImageView.setDrawingCacheEnabled(true);
                savedBitmap = tallImageView.getDrawingCache(true).copy(
                        Bitmap.Config.ARGB_8888, false);
                tallImageView.destroyDrawingCache();

                // Only the gallery static is cleared here; cameraBitmap is left as it is.
                PickImageActivity.tempBitmap = null;
                new SaveImageTask().execute();

            }

        });
        this.resetButton = findViewById(R.id.reset_btn);
        this.resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button rotates: each click builds a fresh matrix with the next absolute
                // angle and redraws from sourceBitmap. Example: starting at 360, four clicks give
                // 90, 180, 270 and then 360, which is upright again.
                rotationMatrix = new Matrix();
                if (rotation == 90) {
                    rotationMatrix.postRotate(180);
                    showRotatedBitmap(sourceBitmap);
                    rotation = 180;
                } else if (rotation == 180) {
                    rotationMatrix.postRotate(270);
                    showRotatedBitmap(sourceBitmap);
                    rotation = 270;
                } else if (rotation == 270) {
                    rotationMatrix.postRotate(360);
                    showRotatedBitmap(sourceBitmap);
                    rotation = 360;
                } else if (rotation == 360) {
                    rotationMatrix.postRotate(90);
                    showRotatedBitmap(sourceBitmap);
                    rotation = 90;
                }

            }

        });
    }

    @Override
    protected void onDestroy() {
        // sourceBitmap is the same object as PickImageActivity's static bitmap. Recycling it here
        // leaves that static field holding a recycled bitmap unless it was already cleared, so it
        // is kept when the screen is only recreated (a turn of the device), for the new one.
        BitmapCache.getInstance().evictAll();
        if(sourceBitmap!=null && !sourceBitmap.isRecycled() && !isChangingConfigurations()){
            sourceBitmap.recycle();
            sourceBitmap=null;
            System.gc();
        }
        super.onDestroy();
    }

    /**
     * Hands the view sourceBitmap on the first layout pass only, so a later pass does not undo a
     * rotation.
     */
    @Override
    public void onGlobalLayout() {
        this.tallImageView.setBitmap(this.sourceBitmap);
        this.tallImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Progress 0 to 50 becomes 75 to 125 percent, so scale runs from 0.75 to 1.25, and the
        // default of 25 gives 1.0. Within this range the 0 to 2 check always holds; any other seek
        // bar leaves scale at 0 and changes nothing.
        int percent = progress + 75;
        float scale = 0.0F;
        if (seekBar.getId() == R.id.scale_verticle_range_bar) {
            scale = percent / 100.0F;
            if ((scale > 0.0F) && (scale < 2.0F))
                this.tallImageView.setStretchFactor(scale);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Runs the pixel-by-pixel crop off the main thread behind a dialog that cannot be cancelled.
     * onPreExecute shows the dialog, doInBackground crops savedBitmap into processedBitmap, and
     * onPostExecute dismisses it and leaves the screen.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {

            // savedBitmap must already be set; the save click assigns it before it starts this
            // task.
            processedBitmap =cropToContent(savedBitmap);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // The next screen is started first, then the interstitial is shown and this activity
            // is finished.
            Intent intent = new Intent(MakeTallShortActivity.this, ImageEditEffectActivity.class);
            startActivity(intent);
            showInterstitialAd();
            finish();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            progressDialog = new ProgressDialog(MakeTallShortActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }
}
