/*
 * Delegates disk-cache key hashing to the image cache Utils helper.
 */
package com.android.soundrecorder.visual;

import com.android.soundrecorder.imagecache.Utils;

public class ImageMemoryCacheManager {
    public static String hashKeyForDisk(String str) {
        return Utils.hashKeyForDisk(str);
    }
}
