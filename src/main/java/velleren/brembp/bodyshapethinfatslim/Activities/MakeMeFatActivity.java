/*
 * The image comes from PickImageActivity, using cameraBitmap first and tempBitmap otherwise. Setup
 * is spread over time: the bitmap is set on the first layout pass and again 100 ms after onCreate.
 * At 200 ms the guides are shown, the seek bar is reset and the stretch is refreshed. The turn
 * button redoes the same 100/200 ms steps on a rotated copy of originalBitmap. Saving hides the
 * guides, snapshots the view into savedBitmap, and hands it to SaveImageTask, which trims it and
 * opens ImageEditEffectActivity.
 */
package velleren.brembp.bodyshapethinfatslim.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import velleren.brembp.bodyshapethinfatslim.Bodyedit.BitmapCache;
import velleren.brembp.bodyshapethinfatslim.Bodyedit.FatSlimImgView;
import velleren.brembp.bodyshapethinfatslim.R;

/**
 * Stretch screen. The picked image is loaded into FatSlimImgView and one seek bar drives the
 * stretch factor. The saved result goes out through the static processedBitmap.
 */
public class MakeMeFatActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Written on SaveImageTask's background thread; being static, it outlives this activity after
     * finish().
     */
    public static Bitmap processedBitmap;
    /**
     * Set true by the save click and not reset anywhere in this class.
     */
    public static boolean saveRequested = false;
    /**
     * Same object as PickImageActivity's static bitmap; every turn starts from it rather than from
     * the last turned copy.
     */
    private Bitmap originalBitmap;
    /**
     * Immutable ARGB_8888 copy of the view's drawing cache, taken at save time and read by
     * SaveImageTask.
     */
    private Bitmap savedBitmap;
    private InterstitialAd interstitialAd;
    private AdView adView;
    private String adTag = "Full_ads";
    private FatSlimImgView fatImageView;
    private SeekBar scaleSeekBar;
    /**
     * Rebuilt on each turn press and read by applyRotation, so it must be set before that call.
     */
    Matrix rotateMatrix;
    ImageView backButton, saveButton, resetButton;
    /**
     * Last angle applied, one of 90, 180, 270 or 360; 360 means upright and is set in onCreate.
     */
    int rotation ;

    /**
     * Shows the ad only if loadInterstitialAd's callback stored one; otherwise it just logs.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(MakeMeFatActivity.this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }
    /**
     * The listener is detached while the bar returns to 25 of 50, so the reset does not push a
     * stretch factor through onProgressChanged. Bars other than the scale bar only get the
     * listener back.
     */
    private void resetSeekBar (SeekBar seekBar) {
        seekBar.setOnSeekBarChangeListener(null);

        if ( (seekBar.getId()) == (R.id.scale_verticle_range_bar) ) {
            scaleSeekBar.setMax(50);
            seekBar.setProgress(25);
        }
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * The callback stores the loaded ad, or null on failure, and showInterstitialAd relies on that
     * field.
     */
    private void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.id_full), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                Log.i(adTag, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                Log.i(adTag, loadAdError.getMessage());
                interstitialAd = null;
            }
        });
    }
    /**
     * Crops the bitmap to the bounds of its non-transparent pixels.
     *
     * @param img the bitmap to be cropped
     * @return the cropped bitmap, or the original one when the bounds are empty
     */
    public Bitmap trimTransparent(Bitmap img){
        int imgHeight = img.getHeight();
        int imgWidth  = img.getWidth();
        int smallX=0;
        int largeX=0;
        int smallY=0;
        int largeY=0;
        boolean firstPixelFound=false;
        // Scans column by column with getPixel. A pixel is content when its whole ARGB int is
        // non-zero, so only pixels with all four channels at 0 count as empty.
        for(int i=0;i<imgWidth;i++){
            for(int j=0;j<imgHeight;j++){
                if(img.getPixel(i, j)!=0){//observe pixel for transparency color
                    // The first content pixel seeds all four bounds; later pixels can only widen
                    // them.
                    if(!firstPixelFound){
                        smallX=i;
                        largeX=i;
                        smallY=j;
                        largeY=j;
                        firstPixelFound=true;
                    }else{
                        if(smallX>i) smallX=i;
                        if(largeX<i) largeX=i;
                        if(smallY>j) smallY=j;
                        if(largeY<j) largeY=j;
                    }
                }
            }
        }
        // The size spans the outermost non-empty pixels: content at x = 10 and x = 19 gives
        // w = 10. With no content the uncropped image is returned.
        int w = largeX-smallX+1;
        int h = largeY-smallY+1;

        if(firstPixelFound){

            // Copies the region starting at the top-left bound, e.g. bounds x 10..19 and y 5..7
            // give a 10x3 bitmap at (10, 5).
            return Bitmap.createBitmap(img , smallX , smallY , w , h);
        }else{
            return img;
        }

    }

    /*
	Rotates the source image with the current matrix and reloads it into the stretch view.
     */
    public void applyRotation(final Bitmap sourceImage) {
        // With filtering on, a 90 or 270 degree matrix swaps the sides, so a 400x300 image becomes
        // 300x400.
        final Bitmap bitMap = Bitmap.createBitmap(sourceImage,0,0,sourceImage.getWidth(),sourceImage.getHeight(),rotateMatrix,true);


        // Runs after the 100 ms setBitmap below, so the guides and stretch refresh apply to the
        // turned bitmap.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                fatImageView.setShowGuides(true);
                resetSeekBar(scaleSeekBar);
                fatImageView.setStretchType(302);
                fatImageView.updateStretch();
            }
        },200);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                fatImageView.setBitmap(bitMap);
            }
        },100);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Both static bitmaps are cleared after leaving, so a later screen cannot reuse this
        // image.
        PickImageActivity.tempBitmap = null;
        PickImageActivity.cameraBitmap = null;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_make_fat);
        loadInterstitialAd();

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        this.rotation=360;
        this.backButton = findViewById(R.id.imageView_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MakeMeFatActivity.this.onBackPressed();
            }
        });
        this.scaleSeekBar = findViewById(R.id.scale_verticle_range_bar);
        fatImageView =findViewById(R.id.custom_view);

        this.saveButton = findViewById(R.id.imageView_Save);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Guides are hidden before the drawing cache is built, so they are not part of the
                // saved image.
                saveRequested = true;
                fatImageView.setShowGuides(false);
                fatImageView.setDrawingCacheEnabled(true);
                // The cache is copied before destroyDrawingCache frees it, and savedBitmap keeps
                // the copy.
                savedBitmap = fatImageView.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
                fatImageView.destroyDrawingCache();
                PickImageActivity.tempBitmap = null;
                new SaveImageTask().execute();
            }
        });

        this.resetButton = findViewById(R.id.reset_btn);
        this.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press turns originalBitmap by the next absolute angle: 360 leads to 90,
                // then 180, then 270, then back to 360. The image therefore turns a further 90
                // degrees per press and is upright again after four presses.
                rotateMatrix = new Matrix();
                switch (rotation){
                    case  90:
                        rotateMatrix.postRotate(180);
                        applyRotation(originalBitmap);
                        rotation = 180;

                        break;

                    case  180:

                        rotateMatrix.postRotate(270);
                        applyRotation(originalBitmap);
                        rotation = 270;

                        break;
                    case  270:

                        rotateMatrix.postRotate(360);
                        applyRotation(originalBitmap);
                        rotation = 360;
                        break;
                    case  360:

                        rotateMatrix.postRotate(90);
                        applyRotation(originalBitmap);
                        rotation = 90;

                        break;


                }
            }
        });



        // On the first layout pass originalBitmap is set on the view.
        fatImageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // The camera image takes priority when both static bitmaps are set.
        if (PickImageActivity.cameraBitmap != null) {
            this.originalBitmap = PickImageActivity.cameraBitmap;
        } else {
            this.originalBitmap = PickImageActivity.tempBitmap;
        }
        // Scheduled after the 100 ms setBitmap, so guides and stretch setup act on a view that
        // already has its bitmap.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                fatImageView.setShowGuides(true);
                resetSeekBar(scaleSeekBar);
                fatImageView.setStretchType(302);
                fatImageView.updateStretch();
            }
        },200);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                fatImageView.setBitmap(originalBitmap);
            }
        },100);

        // Progress 25 maps to a factor of 1.0 in onProgressChanged.
        this.scaleSeekBar.setMax(50);
        this.scaleSeekBar.setProgress(25);
        this.scaleSeekBar.setOnSeekBarChangeListener(this);


    }

    /**
     * originalBitmap is the same object as PickImageActivity's static bitmap. Recycling it here
     * makes that reference unusable too, so it is kept when the screen is only recreated (a turn
     * of the device), for the new one to take.
     */
    protected void onDestroy() {
        BitmapCache.getInstance().evictAll();
        // The bitmap is recycled only once, and only when the activity is really finishing;
        // System.gc is then requested to reclaim its memory.
        if(this.originalBitmap != null && !this.originalBitmap.isRecycled() && !isChangingConfigurations()) {
            this.originalBitmap.recycle();
            this.originalBitmap = null;
            System.gc();
        }
        super.onDestroy();
    }

    public void onGlobalLayout() {
        // The bitmap is set here and also by the 100 ms runnable in onCreate, whichever runs
        // first.
        this.fatImageView.setBitmap(this.originalBitmap);
        // Only the first layout pass: a later one would undo a rotation.
        this.fatImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Shifting by 75 and dividing by 100 maps the 0..50 bar to factors 0.75 through 1.25. For
        // example, progress 0 gives 0.75, 25 gives 1.0 and 50 gives 1.25.
        progress += 75;
        if ( (seekBar.getId()) == (R.id.scale_verticle_range_bar) ) {
            float scale = ((float) progress) / 100.0f;
            if(scale > 0.0f && scale < 2.0f) {
                this.fatImageView.setStretchFactor(scale);
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }



    /**
     * Trimming runs off the UI thread behind a non-cancelable dialog. onPostExecute runs only
     * after doInBackground, so processedBitmap is set before the next screen starts.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot leave while the trim runs.
            this.pd = new ProgressDialog(MakeMeFatActivity.this);
            this.pd.setMessage("Loading...");
            this.pd.setCancelable(false);
            this.pd.show();
        }

        protected Void doInBackground(Void... empty) {
            // Reads savedBitmap, which the save click sets before execute() is called.
            processedBitmap = trimTransparent(savedBitmap);
             return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            this.pd.dismiss();
            Intent intent = new Intent(MakeMeFatActivity.this, ImageEditEffectActivity.class);
            startActivity(intent);
            // The ad is shown after the next screen is started and before this one finishes.
            showInterstitialAd();
            finish();

        }
    }
}
