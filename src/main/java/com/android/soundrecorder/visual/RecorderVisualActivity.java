/*
 * On creation the activity checks the intent extras, titles itself from the file name, and adds
 * the fragment with those extras as its arguments, but only on first creation. Activity results
 * are fanned out to every attached fragment, and the Up button finishes the activity.
 */
package com.android.soundrecorder.visual;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;

/**
 * Single-pane host of RecorderVisualFragment. Its intent extras are the fragment's arguments
 * (the StartParameter.toBundle() keys, "play_id" at least); without a file it finishes at once.
 */
public class RecorderVisualActivity extends FragmentActivity {
    private static final String TAG = "RecorderVisualActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are passed as arguments unchanged, so every key the fragment reads must be in
        // the launching intent.
        Bundle args = getIntent().getExtras();
        if (args == null || TextUtils.isEmpty(args.getString("play_id"))) {
            // Without "play_id" the screen finishes before the fragment is created.
            HwLog.warn(TAG, "onCreate: no file to show");
            finish();
            return;
        }
        // The title shows the file name from the path, not the whole path.
        setTitle(FileUtils.getFileShowNameFromPath(args.getString("play_id")));
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // After recreation the fragment manager restores the existing fragment; adding another
        // here would stack two copies.
        if (savedInstanceState == null) {
            RecorderVisualFragment fragment = new RecorderVisualFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera of a picture tag reports to the activity, not to a fragment.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
