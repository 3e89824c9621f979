/*
 * Serves as Volley's in-memory image cache, keeping bitmaps keyed by request URL and evicting the
 * least recently used ones once a byte budget is exceeded.
 */
package com.huawei.soundrecorder.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/*
 * base cache operator. defines get and put function.
 */
public class BaseBitmapCache implements ImageLoader.ImageCache {
    private LruCache<String, Bitmap> lruCacheMap =
            new LruCache<String, Bitmap>(10 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Weighs each entry by row bytes times height, so the 10 MiB limit counts
                    // pixel memory rather than entries.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };

    @Override
    public Bitmap getBitmap(String url) {
        return lruCacheMap.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        lruCacheMap.put(url, bitmap);
    }
}
