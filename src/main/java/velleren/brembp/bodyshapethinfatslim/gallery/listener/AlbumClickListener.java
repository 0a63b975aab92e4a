package velleren.brembp.bodyshapethinfatslim.gallery.listener;

/**
 * Told the position of the album row that was tapped.
 */
public interface AlbumClickListener {
    void onAlbumClick(int position);
}
