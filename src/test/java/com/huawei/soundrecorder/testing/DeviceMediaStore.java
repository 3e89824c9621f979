package com.huawei.soundrecorder.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The media store as a device has it for the app's deletes by path (delete(collection, "_data=?")): rows that match
 * none are no error. Robolectric's FakeMediaProvider reads such a delete as one of the item "collection" and throws a
 * SecurityException (it would end PlaybackService's folder watching); everything else goes to it unchanged.
 */
public final class DeviceMediaStore extends ContentProvider {
    private final ContentProvider mFake = ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external"));

    public static void install() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new DeviceMediaStore());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return mFake.query(uri, projection, selection, args, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return mFake.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return mFake.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        try {
            return mFake.delete(uri, selection, args);
        } catch (SecurityException e) {
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mFake.update(uri, values, selection, args);
    }
}
