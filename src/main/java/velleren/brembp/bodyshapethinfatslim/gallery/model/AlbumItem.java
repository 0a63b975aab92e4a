/*
 * Holds an album's name and its image paths. getPaths returns the stored list itself, so callers
 * add paths to that list directly.
 */
package velleren.brembp.bodyshapethinfatslim.gallery.model;

import java.util.ArrayList;
import java.util.List;

public class AlbumItem {
    private List<String> paths = new ArrayList<>();
    private String name;

    public AlbumItem(long id, String name) {
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public List<String> getPaths() {
        return this.paths;
    }
}
