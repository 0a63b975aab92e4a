package velleren.brembp.bodyshapethinfatslim.gallery.listener;

import velleren.brembp.bodyshapethinfatslim.gallery.model.ImageItem;

/**
 * Told the photo that was tapped, as the item itself rather than its position.
 */
public interface ImageClickListener {
    void onImageClick(ImageItem item);
}
