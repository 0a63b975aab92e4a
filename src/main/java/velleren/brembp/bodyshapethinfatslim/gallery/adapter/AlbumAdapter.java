/*
 * Shows image entries as album rows in an Android list, each with a thumbnail, the name followed
 * by its count in brackets, and a small trailing icon. The constructor measures the screen once
 * and derives every row and icon size from its width. getView applies those sizes only when it
 * inflates a new row, and caches the child views in a holder stored on the row's tag so recycled
 * rows skip the lookups. A tap on a row reports that row's position to whichever listener
 * setListener last stored, if any.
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
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import velleren.brembp.bodyshapethinfatslim.R;
import velleren.brembp.bodyshapethinfatslim.gallery.model.ImageItem;
import velleren.brembp.bodyshapethinfatslim.gallery.listener.AlbumClickListener;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends ArrayAdapter<ImageItem> {
    ArrayList<ImageItem> albums;
    Context context;
    AlbumClickListener listener;
    int layoutResId;
    /**
     * A quarter of thumbSize, used as the side of the trailing icon.
     */
    int thumbPadding;
    /**
     * A sixth of the screen width, used as both the row height and the thumbnail side.
     */
    int thumbSize;

    static class AlbumViewHolder {
        ImageView albumIcon;
        RelativeLayout layoutRoot;
        TextView nameLabel;
        ImageView nextIcon;
    }

    public static DisplayMetrics getDisplayMetrics(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public AlbumAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> albums) {
        super(context, layoutResourceId, albums);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.albums = albums;
        // The context must be an Activity; any other Context makes this cast throw a
        // ClassCastException.
        DisplayMetrics dm = getDisplayMetrics((Activity) context);
        // For example, a 1080-pixel-wide screen gives 180-pixel rows and thumbnails, and 180 / 4 =
        // 45 pixels for the trailing icon.
        this.thumbSize = dm.widthPixels / 6;
        this.thumbPadding = this.thumbSize / 4;
    }

    public void setListener(AlbumClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder;
        // Sizing happens only for new rows; a recycled row already carries the sizes it was given
        // when it was inflated.
        if (convertView == null) {
            convertView = ((Activity) this.context).getLayoutInflater().inflate(this.layoutResId, parent, false);
            holder = new AlbumViewHolder();
            holder.nameLabel = convertView.findViewById(R.id.name_album);
            holder.albumIcon = convertView.findViewById(R.id.icon_album);
            holder.nextIcon = convertView.findViewById(R.id.iconNext);
            holder.layoutRoot = convertView.findViewById(R.id.layoutRoot);
            holder.layoutRoot.getLayoutParams().height = this.thumbSize;
            holder.albumIcon.getLayoutParams().width = this.thumbSize;
            holder.albumIcon.getLayoutParams().height = this.thumbSize;
            holder.nextIcon.getLayoutParams().width = this.thumbPadding;
            holder.nextIcon.getLayoutParams().height = this.thumbPadding;
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }
        ImageItem item = this.albums.get(position);
        // An entry named Holidays with a count of 12 shows as "Holidays (12)".
        holder.nameLabel.setText(item.getName() + " (" + item.getCount() + ")");
        // Glide loads the thumbnail from the file at the entry's path and shows the default
        // picture until it is ready.
        DrawableTypeRequest<File> request = Glide.with(this.context).load(new File(item.getPath()));
        request.placeholder(R.drawable.piclist_icon_default);
        request.into(holder.albumIcon);
        // The click handler is rebuilt on every bind, so a recycled row reports its current
        // position, not the one it held before. The listener is read at click time, so setListener
        // may be called after the rows appear.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AlbumAdapter.this.listener != null) {
                    AlbumAdapter.this.listener.onAlbumClick(position);
                }
            }
        });
        return convertView;
    }
}
