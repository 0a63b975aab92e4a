/*
 * Keeps bitmaps in one shared LRU cache keyed by string, created on the first getInstance call and
 * returned by every later one. Its budget is one eighth of the heap limit in kilobytes, and each
 * entry is charged its size in kilobytes, so the least recently used bitmaps are evicted once the
 * total passes the budget.
 */
package velleren.brembp.bodyshapethinfatslim.Bodyedit;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

public class BitmapCache {

    private LruCache<String, Bitmap> cache;
    private static BitmapCache instance;

    private BitmapCache() {
        // Heap limit in kilobytes, the unit sizeOf returns; a 256 MB limit gives 262144, so the
        // budget is 32768.
        int size = (int) (Runtime.getRuntime().maxMemory() / 1024);
        cache = new SizedBitmapCache(size / 8);
    }

    public static BitmapCache getInstance() {
        if (instance == null)
            instance = new BitmapCache();

        return instance;
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    class SizedBitmapCache extends LruCache<String, Bitmap> {

        SizedBitmapCache(int maxSize) {
            super(maxSize);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // The cache size will be measured in kilobytes rather than
            // number of items.
            return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) ? value.getByteCount()
                    : value.getRowBytes()) / 1024;
        }
    }

    public void evictAll() {
        cache.evictAll();
    }

    public void putBitmap(String path, Bitmap bitmap) {
        // Any entry already under this key is removed before the new bitmap is stored.
        if (getBitmap(path) != null)
            cache.remove(path);

        cache.put(path, bitmap);
    }
}
