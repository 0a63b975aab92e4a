package velleren.brembp.bodyshapethinfatslim.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import velleren.brembp.bodyshapethinfatslim.R;

import java.io.File;

@SuppressLint("WrongConstant")
public class PhotoPreviewActivity extends AppCompatActivity {
    Bitmap bitmap;
    ImageView backButton, imageView, shareButton, deleteButton;
    String imagePath;
    private AdView adView;
    /**
     * Null until the load callback delivers an ad, and set back to null after a failed load.
     */
    private InterstitialAd interstitialAd;
    String adTag = "Full_ads";

    /**
     * Shows the ad only if it has already loaded; otherwise it logs and carries on.
     */
    private void showInterstitialAd() {
        if (this.interstitialAd != null) {
            this.interstitialAd.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.id_full), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loadedInterstitialAd) {
                PhotoPreviewActivity.this.interstitialAd = loadedInterstitialAd;
                Log.i(PhotoPreviewActivity.this.adTag, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(PhotoPreviewActivity.this.adTag, loadAdError.getMessage());
                PhotoPreviewActivity.this.interstitialAd = null;
            }
        });
    }
    /**
     * Starts the photo list instead of simply returning, because the list finished itself when it
     * opened this screen.
     */
    public void onBackPressed() {
        startActivity(new Intent(PhotoPreviewActivity.this, MySlimPhotosActivity.class));
        showInterstitialAd();
        this.finish();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_photo_preview);



        loadInterstitialAd();
        this.adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        backButton = findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               PhotoPreviewActivity.this.onBackPressed();
            }
        });
        imageView = findViewById(R.id.iv_image);
        shareButton = findViewById(R.id.btnShare1);
        deleteButton = findViewById(R.id.btnDelete);
        imagePath = getIntent().getStringExtra("ImagePath");
        bitmap = BitmapFactory.decodeFile(this.imagePath);
        // The decoded bitmap is replaced by a mutable ARGB_8888 copy. A file that is gone or not an
        // image decodes to null, and the screen shows no photo.
        if (bitmap != null) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        imageView.setImageBitmap(bitmap);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String shareSubText = PhotoPreviewActivity.this.getResources().getString(R.string.app_name);
                Intent shareAppIntent = new Intent(Intent.ACTION_SEND);
                shareAppIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubText);
                // The file on disk is shared rather than the decoded bitmap, so the receiver gets
                // the saved image exactly as stored.
                Uri localUri = Uri.fromFile(new File(PhotoPreviewActivity.this.imagePath));
                shareAppIntent.setType("image/jpg");
                shareAppIntent.putExtra(Intent.EXTRA_TEXT, "I created this body shape effect on my image using this app :http://play.google.com/store/apps/details?id=" + PhotoPreviewActivity.this.getPackageName());
                shareAppIntent.putExtra(Intent.EXTRA_STREAM, localUri);
                PhotoPreviewActivity.this.startActivity(Intent.createChooser(shareAppIntent, "Share Image"));
            }
        });
        // On yes, the file is deleted and the outcome shown in a toast, and onBackPressed then
        // returns to the list, which reads the folder again.
        deleteButton.setOnClickListener(view ->
     new AlertDialog.Builder(this)
             .setMessage("Do you want to delete this image?")
             .setPositiveButton("Yes", (dialog, which) -> {
                 //deleting image
                 boolean deleted = new File(imagePath).delete();
                 Toast.makeText(getApplicationContext(), deleted ? "Image Deleted" : "Image not deleted", Toast.LENGTH_SHORT).show();
                 onBackPressed();
             })
             .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
             .create()
             .show());
    }
}
