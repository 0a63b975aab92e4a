/*
 * Shows the files ending in "jpg" from the app-named folder on external storage as a grid of
 * square thumbnails, in reverse name order. onCreate sets up the shared image loader and starts
 * LoadPhotosTask, which lists the folder off the main thread and then hands the paths to
 * PhotoGridAdapter. Tapping a thumbnail opens PhotoPreviewActivity for that path and closes this
 * screen. Delete-all wipes the folder after a confirm dialog and restarts the activity, and
 * onRestart also restarts it, so the folder is read again whenever the user comes back.
 */
package velleren.brembp.bodyshapethinfatslim.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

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

public class MySlimPhotosActivity extends AppCompatActivity {

    TextView infoText;
    /**
     * Filled by LoadPhotosTask on a background thread and read in onPostExecute on the main
     * thread.
     */
    ArrayList<String> photoPaths;
    ImageLoader imageLoader;
    GridView photoGrid;
    ImageView backButton;
    ImageView deleteAllButton;
    private AdView adView;

    /**
     * Configures the process-wide ImageLoader singleton with a weak-reference memory cache,
     * caching in memory and on disk, and RGB_565 decoding, which uses 2 bytes per pixel instead of
     * 4. It also sets a 400 ms fade-in. Any later getInstance call returns this same loader.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this.getApplicationContext());
        config.memoryCache(new WeakMemoryCache());
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.displayer(new FadeInBitmapDisplayer(400));
        config.defaultDisplayImageOptions(builder.build());
        ImageLoaderConfiguration loaderConfiguration = config.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(loaderConfiguration);
    }

    /**
     * Works depth first: a folder's contents are deleted before the folder itself, because a
     * non-empty directory cannot be deleted. Results of delete are ignored, so a file that cannot
     * be removed is skipped silently.
     */
    public void deleteRecursively(File fileorDir) {
        if (fileorDir.isDirectory()) {
            for (File child : fileorDir.listFiles())
                deleteRecursively(child);
        }
        fileorDir.delete();
    }
    @Override
    public void onBackPressed() {
        // Only closes this screen; no other screen is started.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_slim_photos);
        this.adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);



        initImageLoader();

        infoText = findViewById(R.id.info_txt);
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        photoGrid = findViewById(R.id.image_list);
        // photoGrid must already be found at this point, because the task's onPostExecute sets its
        // adapter.
        new LoadPhotosTask().execute();

        deleteAllButton = findViewById(R.id.btndeleteall);
        deleteAllButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MySlimPhotosActivity.this);
                dialogBuilder.setMessage("Do you want to delete all of the slim photos?");
                dialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(MySlimPhotosActivity.this, "All images deleted", Toast.LENGTH_SHORT).show();
                        // The path is built the same way as in LoadPhotosTask, so the two must
                        // stay in step. The toast appears whatever the deletion result.
                        deleteRecursively(new File(Environment.getExternalStorageDirectory().getPath() +"/"+ MySlimPhotosActivity.this.getResources().getString(R.string.app_name)));
                        // Finishing and then starting the same intent, with both transitions
                        // switched off, reloads the now empty list without a visible animation.
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);
                    }
                });
                dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                dialogBuilder.show();
            }

        });
    }

    class LoadPhotosTask extends AsyncTask<Void, Void, Boolean> {


        PhotoGridAdapter adapter;
        ProgressDialog progressDialog = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            String filepath = Environment.getExternalStorageDirectory().getPath()+ "/" + MySlimPhotosActivity.this.getResources().getString(R.string.app_name);
            // A fresh list on each run, so loading again does not append duplicates.
            MySlimPhotosActivity.this.photoPaths = new ArrayList<>();
            File file = new File(filepath);
            // A missing folder leaves the list empty, and onPostExecute then shows the info text.
            if (file.exists()) {
                String[] names = file.list();
                for (String path : names) {
                    File file2 = new File(file.getPath() + "/" + path);
                    // Only the name's ending is checked, so "photo.jpg" is kept while "photo.png"
                    // and "photo.jpeg" are skipped.
                    if (file2.getName().endsWith("jpg"))
                        MySlimPhotosActivity.this.photoPaths.add(file2.getPath());
                }
                // Strings are compared character by character and the order reversed: "b.jpg"
                // comes before "a.jpg", and "img_3.jpg" comes before "img_20.jpg".
                Collections.sort(MySlimPhotosActivity.this.photoPaths,Collections.reverseOrder());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The dialog is null when the activity was already finishing in onPreExecute.
            if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
                this.progressDialog.dismiss();
            if (MySlimPhotosActivity.this.photoPaths.size() > 0) {
                MySlimPhotosActivity.this.infoText.setVisibility(View.GONE);
            }
            else{
                MySlimPhotosActivity.this.infoText.setVisibility(View.VISIBLE);
            }
            // The adapter copies the paths, so later changes to photoPaths do not show in the
            // grid.
            this.adapter = new PhotoGridAdapter(MySlimPhotosActivity.this, MySlimPhotosActivity.this.photoPaths, MySlimPhotosActivity.this.imageLoader);
            MySlimPhotosActivity.this.photoGrid.setAdapter(this.adapter);
        }

        @Override
        protected void onPreExecute() {

            // No dialog is created while the activity is finishing, since a dialog cannot be shown
            // on a window that is going away.
            if (!MySlimPhotosActivity.this.isFinishing()) {
                this.progressDialog = new ProgressDialog(MySlimPhotosActivity.this);
                this.progressDialog.setMessage("Loading image...");
                this.progressDialog.setCancelable(false);
                // Back cannot cancel the dialog, but a touch outside can; onPostExecute dismisses
                // it only if it is still showing.
                this.progressDialog.setCanceledOnTouchOutside(true);
                this.progressDialog.show();
            }
        }
    }

    /**
     * Binds each path to a square cell whose side is half the screen width in pixels; for example,
     * a screen 1080 pixels wide gives cells of 540×540.
     */
    public class PhotoGridAdapter extends BaseAdapter {
        private final Context context;
        private LayoutInflater inflater;
        ArrayList<String> paths = new ArrayList<>();
        ImageLoader imageLoader;
        int itemHeight = 0;
        int itemWidth = 0;

        PhotoGridAdapter(Context context, ArrayList<String> paths, ImageLoader imageLoader) {

            this.context = context;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.paths.addAll(paths);
            this.imageLoader = imageLoader;
            this.itemWidth = (this.context.getResources().getDisplayMetrics().widthPixels / 2);
            this.itemHeight = this.itemWidth;
        }



        @Override
        public int getCount() {
            return this.paths.size();
        }

        @Override
        public Object getItem(int position) {
            return this.paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.my_slim_imageview, null);
                holder = new GridViewHolder();
                holder.thumbnail = convertView.findViewById(R.id.ivImageThumb);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            this.imageLoader.displayImage(Uri.parse("file://" + this.paths.get(position)).toString(), holder.thumbnail);
            holder.thumbnail.setLayoutParams(new FrameLayout.LayoutParams(this.itemWidth, this.itemHeight));
            holder.thumbnail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PhotoPreviewActivity.class);
                    intent.putExtra("ImagePath", paths.get(position));
                    context.startActivity(intent);
                    // This finish belongs to the outer activity and closes the grid once the
                    // preview is open; the preview's back handling starts the grid again.
                    finish();
                }
            });

            return convertView;
        }


        private class GridViewHolder {
            ImageView thumbnail;

            private GridViewHolder() {
            }
        }
    }

    /**
     * Relaunches itself when the user returns, so changes made on the preview screen appear in a
     * freshly read list.
     */
    protected void onRestart() {
        super.onRestart();
        this.finish();
        this.startActivity(getIntent());
    }
}
