package com.huawei.soundrecorder.testing;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.soundrecorder.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The recordings shown by a recordings list (its rows with a file name, in list order).
 */
public final class ListRows {
    private ListRows() {
    }

    public static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.file_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The row showing name, or null. */
    public static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.file_name);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
