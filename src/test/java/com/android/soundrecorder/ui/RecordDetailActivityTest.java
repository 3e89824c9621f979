/*
 * Checks the recording detail screen built from its intent extras. start passes the name, path,
 * duration, size and date, and the tests read back the formatted fields. Pressing sync sends the
 * file as a data item, which a listener service created in the test collects. Pressing delete
 * opens the confirm screen for a result.
 */
package com.android.soundrecorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.WearableListenerService;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.testing.Recordings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordDetailActivityTest {
    private static RecordDetailActivity start(File file) {
        Intent intent = new Intent()
                .putExtra("intent_extra_file_name", file.getName())
                .putExtra("intent_extra_file_path", file.getPath())
                .putExtra("intent_extra_file_duration", 65000L)
                .putExtra("intent_extra_file_size", 2048L)
                .putExtra("intent_extra_file_date", 1699963200); // 2023-11-14 12:00 UTC
        return Robolectric.buildActivity(RecordDetailActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRecordingFromItsExtras() throws Exception {
        RecordDetailActivity activity = start(Recordings.place("watch.m4a", 1000));
        assertEquals("watch.m4a", text(activity, R.id.title));
        // 65000 ms is 65 seconds, shown as 01:05.
        assertEquals("01:05", text(activity, R.id.duration));
        assertEquals("NOV 14, 2023", text(activity, R.id.date));
        // 2048 bytes is 2048 / 1024 = 2.0 KB.
        assertEquals("2.0 KB", text(activity, R.id.size));
    }

    @Test
    public void syncSendsTheFileAsADataItem() throws Exception {
        File file = Recordings.place("watch.m4a", 1000);
        List<DataItem> items = new ArrayList<>();
        // Collects every data item delivered to it during the sync.
        WearableListenerService phone = new WearableListenerService() {
            @Override
            public void onDataChanged(DataEventBuffer events) {
                for (DataEvent event : events) {
                    items.add(event.getDataItem());
                }
            }
        };
        // Created before the click and destroyed after the looper idles, so it is up for the whole
        // send.
        phone.onCreate();
        RecordDetailActivity activity = start(file);
        activity.findViewById(R.id.sync).performClick();
        // Runs the work the click posted before the items are counted.
        shadowOf(Looper.getMainLooper()).idle();
        phone.onDestroy();

        assertEquals(1, items.size());
        // The item path is /send_record_file/ plus the file name, the form that the phone's
        // listener service reads.
        assertEquals("/send_record_file/watch.m4a", items.get(0).getUri().getPath());
        DataMap map = DataMapItem.fromDataItem(items.get(0)).getDataMap();
        assertEquals(file.getPath(), map.getString("record_file_path"));
        assertEquals(file.length(), map.getLong("record_file_size"));
        assertTrue(map.getAsset("record_file_data") != null);
        // The screen closes once the sync is sent.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteOpensTheConfirmScreenAndClosesOnItsResult() throws Exception {
        File file = Recordings.place("watch.m4a", 1000);
        RecordDetailActivity activity = start(file);
        activity.findViewById(R.id.delete).performClick();

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DeleteConfirmActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(file.getPath(), next.intent.getStringExtra("intent_extra_file_path"));
        // A RESULT_OK from the confirm screen closes the detail screen too.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }
}
