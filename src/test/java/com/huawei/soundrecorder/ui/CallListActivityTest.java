package com.huawei.soundrecorder.ui;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import com.android.soundrecorder.PlaybackService;
import com.huawei.soundrecorder.testing.CallRecorderProvider;
import com.huawei.soundrecorder.testing.Idling;
import com.huawei.soundrecorder.testing.ListRows;
import com.huawei.soundrecorder.testing.NewProcessRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(NewProcessRunner.class)
public class CallListActivityTest {
    @Test
    public void listsTheCallRecordings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Some time after boot (FileListCache drops refreshes within 400 ms of elapsedRealtime 0).
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // Robolectric binds no service by itself: the screen's bind gets the real PlaybackService, which syncs the lists.
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                service.onBind(new Intent(app, PlaybackService.class)));
        CallRecorderProvider.place("call_1.m4a", 7000);

        CallListActivity activity = Robolectric.buildActivity(CallListActivity.class).setup().get();

        ListView list = activity.findViewById(android.R.id.list);
        Idling.until(() -> !list.isLayoutRequested() && ListRows.names(list).equals(List.of("call_1")));
    }
}
