/*
 * Shows image entries as square thumbnails in an Android grid, sized to a third of the screen
 * width so that three fit across. The constructor measures the screen once. getView inflates and
 * sizes a cell only when no recycled view is given, and keeps the cell's child views in a holder
 * on its tag. Each bind loads the entry's path as a bitmap through Glide. A tap hands the tapped
 * entry itself, not its position, to the listener set through setListener.
 */
package velleren.brembp.bodyshapethinfatslim.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;

import velleren.brembp.bodyshapethinfatslim.R;
import velleren.brembp.bodyshapethinfatslim.gallery.model.ImageItem;
import velleren.brembp.bodyshapethinfatslim.gallery.listener.ImageClickListener;

import java.util.ArrayList;

public class PhotoAdapter extends ArrayAdapter<ImageItem> {
    Context context;
    /**
     * The empty list here is always replaced by the list passed to the constructor.
     */
    ArrayList<ImageItem> images = new ArrayList<>();
    int layoutResId;
    ImageClickListener listener;
    /**
     * Side of each square cell in pixels; it stays 0 only until the constructor sets it.
     */
    int thumbSize = 0;

    static class PhotoViewHolder {
        ImageView clickView;
        ImageView imageView;
        RelativeLayout layoutRoot;
    }

    public static DisplayMetrics getDisplayMetrics(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public PhotoAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> images) {
        super(context, layoutResourceId, images);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.images = images;
        // The cast needs the context to be an Activity, or it throws a ClassCastException.
        DisplayMetrics dm = getDisplayMetrics((Activity) context);
        // For example, a 1080-pixel-wide screen gives 360-pixel cells.
        this.thumbSize = dm.widthPixels / 3;
    }

    public void setListener(ImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (convertView == null) {
            convertView = ((Activity) this.context).getLayoutInflater().inflate(this.layoutResId, parent, false);
            holder = new PhotoViewHolder();
            holder.imageView = convertView.findViewById(R.id.imageItem);
            holder.clickView = convertView.findViewById(R.id.click);
            holder.layoutRoot = convertView.findViewById(R.id.layoutRoot);
            // The click overlay gets the same square size as the image, so it covers the whole
            // cell.
            holder.layoutRoot.getLayoutParams().height = this.thumbSize;
            holder.imageView.getLayoutParams().width = this.thumbSize;
            holder.imageView.getLayoutParams().height = this.thumbSize;
            holder.clickView.getLayoutParams().width = this.thumbSize;
            holder.clickView.getLayoutParams().height = this.thumbSize;
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        final ImageItem item = this.images.get(position);
        // The path is passed to Glide as a string and decoded as a bitmap, with the default
        // picture shown until the load finishes.
        BitmapTypeRequest<String> request = Glide.with(this.context).load(item.getPath()).asBitmap();
        request.placeholder(R.drawable.piclist_icon_default);
        request.into(holder.imageView);
        // The entry is captured as a final value, so a tap delivers the object bound at this
        // moment. A null listener is checked on each tap, so taps made before setListener are
        // ignored.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (PhotoAdapter.this.listener != null) {
                    PhotoAdapter.this.listener.onImageClick(item);
                }
            }
        });
        return convertView;
    }
}
