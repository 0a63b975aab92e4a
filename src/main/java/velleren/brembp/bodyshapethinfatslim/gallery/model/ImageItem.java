/*
 * Holds one gallery entry: a name, a file path, a title, a count and a tag list. The album rows
 * show the name and count, and both adapters load images from the path.
 */
package velleren.brembp.bodyshapethinfatslim.gallery.model;

import java.util.ArrayList;
import java.util.List;

public class ImageItem {
    int count;
    String name;
    String path;
    /**
     * The constructor always replaces this empty list with its tags argument, stored as given,
     * which may be null.
     */
    private List<String> tags = new ArrayList<>();
    String title;

    public ImageItem(String name, String path, String title, int count, List<String> tags) {
        this.name = name;
        this.path = path;
        this.title = title;
        this.count = count;
        this.tags = tags;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public String getTitle() {
        return this.title;
    }

    public int getCount() {
        return this.count;
    }

    public List<String> getTags() {
        return this.tags;
    }
}
