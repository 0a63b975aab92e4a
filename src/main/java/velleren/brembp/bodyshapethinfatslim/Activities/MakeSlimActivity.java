/*
 * Edits run on a mutable copy held in the static workingBitmap, shown in a CustomSizeImageview
 * with a SlimBodyEditor attached after 100 ms. Steps come back through onBitmapLoaded, which swaps
 * workingBitmap only when a step continues the current direction. The turn button rotates
 * workingBitmap and hands the result to ImageSwapTask, which shows it and rebuilds the editor.
 * openEditor captures the view, crops its transparent border into processedBitmap and opens
 * ImageEditEffectActivity. onDestroy deletes the main_N.png and original.png files and recycles
 * both bitmaps.
 */
package velleren.brembp.bodyshapethinfatslim.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import velleren.brembp.bodyshapethinfatslim.Bodyedit.SlimBodyEditor;
import velleren.brembp.bodyshapethinfatslim.CommonUtil.BitmapLoader;
import velleren.brembp.bodyshapethinfatslim.CommonUtil.CustomSizeImageview;
import velleren.brembp.bodyshapethinfatslim.R;

import java.io.FileOutputStream;

@SuppressLint({"WrongConstant"})
public class MakeSlimActivity extends AppCompatActivity implements View.OnClickListener, BitmapLoader.BitmapCallback {
    // Static, and recycled both when onBitmapLoaded replaces it and in onDestroy.
    public static Bitmap workingBitmap;
    // Set by openEditor just before ImageEditEffectActivity starts.
    public static Bitmap processedBitmap;
    private AdView adView;
    ConstraintLayout editLayout;
    Editor editor;
    Matrix rotateMatrix;
    ImageView backButton, resetButton;
    Bitmap originalBitmap;
    CustomSizeImageview imageView;
    // Created during construction on the thread that builds the activity, so its posts run on that
    // thread's looper.
    Handler handler=new Handler();
    public boolean ready;
    public ConstraintLayout headerLayout;
    // currentValue is the count of the last accepted step. mainFileCount is the inclusive upper
    // bound of the main_N.png files deleted in onDestroy.
    public int currentValue, mainFileCount;
    private InterstitialAd interstitialAd;
    private String adTag = "Full_ads";
    // Last angle applied by the turn button; 360 means upright.
    int rotation ;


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
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(MakeSlimActivity.this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }



    // The captured view is cropped and published in processedBitmap before ImageEditEffectActivity
    // is started.
    public void openEditor() {
        // The crop is taken from the view before tempBitmap is cleared and the screen finishes.
        processedBitmap = cropTransparent(captureCanvas());
        PickImageActivity.tempBitmap = null;

        Intent intent = new Intent(this, ImageEditEffectActivity.class);
        startActivity(intent);
        // The ad is shown after the next screen is started, and only if one has loaded.
        showInterstitialAd();

        finish();
    }

        // Crops to the bounds of the non-transparent pixels; keeps the full size when there are none.
        static Bitmap cropTransparent(Bitmap sourceBitmap)
        {
            // Min bounds start past the far edges and max bounds at -1, so any content pixel pulls
            // them inward; with no content, max stays below min.
            int minX = sourceBitmap.getWidth();
            int minY = sourceBitmap.getHeight();
            int maxX = -1;
            int maxY = -1;
            // All pixels are read at once in row-major order. For example, with width 100 the
            // pixel at x 5, y 2 sits at index 2 * 100 + 5 = 205.
            int[] pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
            sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            for (int y = 0; y < sourceBitmap.getHeight(); y++) {
                for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                    // A pixel counts as content when its whole ARGB int is non-zero.
                    if (pixels[(y * sourceBitmap.getWidth() + x)] != 0)
                    {
                        if (x < minX) {
                            minX = x;
                        }
                        if (x > maxX) {
                            maxX = x;
                        }
                        if (y < minY) {
                            minY = y;
                        }
                        if (y > maxY) {
                            maxY = y;
                        }
                    }
                }
            }
            // No content was found, so a bitmap of the full area is returned.
            if ((maxX < minX) || (maxY < minY)) {
                return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            }
            // The size spans the outermost pixels: content at x = 10..19 gives width 10.
            Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, minX, minY, maxX - minX + 1, maxY - minY + 1);
            return bitmap;
        }

    /*
	Rotates the source image with the current matrix and shows it in a fresh editor.
     */
    public void rotateBitmap(Bitmap sourceImage) {
        // rotateMatrix must already hold the angle, and only the turn button sets it.
        // workingBitmap itself is not replaced, so the turned copy lives only in the view and in
        // the new editor.
        final Bitmap bitMap = Bitmap.createBitmap(sourceImage,0,0,sourceImage.getWidth(),sourceImage.getHeight(),rotateMatrix,true);
        // Posted rather than run inline, so the view swap and editor rebuild happen on the next
        // pass of the handler's looper.
        handler.post(new ImageSwapTask(this,bitMap));
    }

    // Accepts the new bitmap only when its count moves further in the same direction as the change.
    @Override
    public void onBitmapLoaded(Bitmap bitmap, int originalCount, int newCount) {
        if (bitmap != null) {
            // A forward step from originalCount 3 to newCount 4 is accepted while currentValue is
            // 3. A repeated result with newCount 4 is rejected once currentValue is 4. A backward
            // step from 4 to 3 is accepted while currentValue is 4.
            if (((newCount > originalCount) && (currentValue < newCount)) || ((newCount < originalCount) && (newCount < currentValue))) {
                // The old bitmap is recycled before the view is given the new one.
                workingBitmap.recycle();
                workingBitmap = bitmap;
                this.imageView.setImageBitmap(workingBitmap);
                this.currentValue = newCount;
                // The accepted step is the photo as shown, already turned, so the next rotate
                // press starts from it as upright.
                this.rotation = 360;
                imageView.refreshImage();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the shared temp bitmap and finishes; it does not call the superclass method.
        PickImageActivity.tempBitmap = null;
        finish();
    }

    // Only back_btn is handled; any other view id is ignored.
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                return;
            default:
                return;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_slim);


        loadInterstitialAd();

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        this.rotation=360;

       this.backButton = findViewById(R.id.back_btn);



        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PickImageActivity.tempBitmap = null;
                finish();
            }
        });
        try {

            // The camera image takes priority when both static bitmaps are set.
            if(PickImageActivity.cameraBitmap!=null )
                originalBitmap = PickImageActivity.cameraBitmap;
            else originalBitmap = PickImageActivity.tempBitmap;

            // A mutable ARGB_8888 copy, so edits never touch originalBitmap. An OutOfMemoryError
            // here is caught below.
            workingBitmap = this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Writes original.png to private storage on a separate thread, JPEG-compressed at
            // quality 100; failures are only printed.
            new Thread(new Runnable() {
                public void run() {
                    try (FileOutputStream out = MakeSlimActivity.this.openFileOutput("original.png", MODE_PRIVATE)) {
                        MakeSlimActivity.this.originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // Posted so the view lookups and the editor creation run after onCreate returns.
            this.handler.post(new Runnable() {
                public void run() {
                    MakeSlimActivity.this.imageView = MakeSlimActivity.this.findViewById(R.id.customsizeimageview);
                    MakeSlimActivity.this.headerLayout = MakeSlimActivity.this.findViewById(R.id.headertop);
                    MakeSlimActivity.this.imageView.setImageBitmap(MakeSlimActivity.workingBitmap);
                    MakeSlimActivity.this.ready = false;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            MakeSlimActivity.this.editor = new SlimBodyEditor(MakeSlimActivity.workingBitmap, MakeSlimActivity.this, MakeSlimActivity.this.imageView);
                        }
                    }, 100);
                }
            });
        } catch (OutOfMemoryError e) {
            // Running out of memory ends the screen with a short toast.
            Toast.makeText(this, "Try Again", Toast.LENGTH_SHORT).show();
            finish();
        }
        // ImageSwapTask removes the editor overlay from this layout, so the field must be set
        // before any turn.
        this.editLayout = findViewById(R.id.editlayout);

        this.resetButton = findViewById(R.id.reset_image);
        this.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Angles are absolute and applied to workingBitmap, cycling 360, 90, 180, 270 and
                // back to 360. Each press therefore shows a further 90 degree turn.
                rotateMatrix = new Matrix();
                switch (rotation){
                    case  90:
                        rotateMatrix.postRotate(180);
                        rotateBitmap(workingBitmap);
                        rotation = 180;

                        break;

                    case  180:

                        rotateMatrix.postRotate(270);
                        rotateBitmap(workingBitmap);
                        rotation = 270;

                        break;
                    case  270:

                        rotateMatrix.postRotate(360);
                        rotateBitmap(workingBitmap);
                        rotation = 360;
                        break;
                    case  360:

                        rotateMatrix.postRotate(90);
                        rotateBitmap(workingBitmap);
                        rotation = 90;

                        break;


                }
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        // The bound is inclusive, so a mainFileCount of 3 deletes main_0.png through main_3.png,
        // four files.
        for (int i = 0; i <= this.mainFileCount; i++) {
            deleteFile("main_" + i + ".png");
        }
        deleteFile("original.png");
        // originalBitmap is shared with PickImageActivity's static field, so that reference is
        // recycled too; it is kept when the screen is only recreated (a turn of the device).
        if (this.originalBitmap != null && !isChangingConfigurations()) {
            this.originalBitmap.recycle();
        }
        // The static working bitmap is recycled even when the activity is only being recreated.
        if (workingBitmap != null) {
            workingBitmap.recycle();
        }
    }

    protected void onResume() {
        super.onResume();
        // onCancelPendingInputEvents exists only from API 19 (KITKAT), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.editlayout).onCancelPendingInputEvents();
        }
    }

    public Bitmap captureCanvas() {
        // postInvalidate only queues a redraw, so the cache reflects the view as last drawn.
        this.imageView.postInvalidate();
        this.imageView.setDrawingCacheEnabled(true);
        this.imageView.buildDrawingCache();
        // Taken before destroyDrawingCache releases the cache.
        Bitmap bitMap = Bitmap.createBitmap(this.imageView.getDrawingCache());
        this.imageView.destroyDrawingCache();
        return bitMap;
    }

    // Type of the editor field; SlimBodyEditor instances are assigned to it.
    public interface Editor {
    }
}
