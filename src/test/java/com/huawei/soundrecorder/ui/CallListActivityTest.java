package com.huawei.soundrecorder.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;

import com.android.soundrecorder.file.FileInfo;
import com.huawei.soundrecorder.testing.CallRecorder;
import com.huawei.soundrecorder.testing.Idling;
import com.huawei.soundrecorder.testing.PhoneWithCallRecorder;
import com.huawei.soundrecorder.viewmodel.RecordListViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Call recordings: the call recorder opens CallListActivity, whose list gets the recordings the call recorder lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneWithCallRecorder.class)
public class CallListActivityTest {
    @Test
    public void callRecorderOpensListOfItsRecordings() throws Exception {
        // Storage permissions are granted before the files are placed and the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        CallRecorder.place("Alice_20240101120000.amr", 3000);
        CallRecorder.place("Bob_20240102120000.amr", 5000);
        // as the call recorder starts it; not drawn (the rows' Huawei framework animation is not here)
        CallListActivity activity = Robolectric.buildActivity(CallListActivity.class, new Intent()
                .setClassName(RuntimeEnvironment.getApplication(), CallListActivity.class.getName())).create().start().resume().get();
        // ViewModelProvider on the same activity returns the instance the activity itself holds,
        // so the test reads the list that the screen loads.
        RecordListViewModel model = new ViewModelProvider(activity).get(RecordListViewModel.class);
        // The list loads asynchronously. The wait ends at two or more entries, so any extra entry
        // still fails the equality below.
        Idling.until(() -> model.getCallRecordListSize() >= 2, Duration.ofSeconds(5));
        // Names are sorted so the order in which the recordings load does not matter.
        List<String> names = model.getCallRecordFileInfoList().getValue().stream().map(FileInfo::getFileName)
                .sorted().collect(Collectors.toList());
        assertEquals(List.of("Alice_20240101120000.amr", "Bob_20240102120000.amr"), names);
    }
}
