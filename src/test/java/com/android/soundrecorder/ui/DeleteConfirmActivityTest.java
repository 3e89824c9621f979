/*
 * Checks the delete confirmation screen. confirm opens it with a file path, waits 300 ms for the
 * confirm button to turn on, presses it and expects the screen to finish. On success the file is
 * gone, a MediaStore delete by _data is recorded and the result is RESULT_OK. For a path that does
 * not exist, the screen shows the delete_fail toast and cancels.
 */
package com.android.soundrecorder.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.testing.Recordings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeleteConfirmActivityTest {
    /** Starts the screen for path as the detail screen does, waits out the confirm delay and confirms. */
    private static DeleteConfirmActivity confirm(String path) {
        Intent intent = new Intent().putExtra("intent_extra_file_path", path);
        DeleteConfirmActivity activity = Robolectric.buildActivity(DeleteConfirmActivity.class, intent).setup().get();
        // The button must be enabled after 300 ms on the main looper; the assertion below fails if
        // the delay grows past that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.findViewById(R.id.confirm_button).isEnabled());
        activity.findViewById(R.id.confirm_button).performClick();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void confirmDeletesTheFileAndItsMediaRow() throws Exception {
        // Robolectric's fake MediaStore deletes by id only: record the delete instead.
        ShadowContentResolver.registerProviderInternal("media", null);
        File file = Recordings.place("watch.m4a", 1000);
        DeleteConfirmActivity activity = confirm(file.getPath());

        assertFalse(file.exists());
        List<ShadowContentResolver.DeleteStatement> deletes = shadowOf(activity.getContentResolver()).getDeleteStatements();
        // Expects exactly one delete, on the external audio table, matching the row by its file
        // path.
        assertEquals(1, deletes.size());
        assertEquals(MediaStore.Audio.Media.getContentUri("external"), deletes.get(0).getUri());
        assertEquals("_data=?", deletes.get(0).getWhere());
        assertArrayEquals(new String[]{file.getPath()}, deletes.get(0).getSelectionArgs());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void failedDeleteToastsAndCancels() {
        // No file exists at this path, so the delete fails.
        DeleteConfirmActivity activity = confirm("/sdcard/Sounds/none.m4a");

        assertEquals(activity.getString(R.string.delete_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
