/*
 * Asks the user to confirm deleting one recording whose path arrives in the launching intent's
 * extras, then reports the outcome to the caller through the activity result. The confirm handler
 * deletes the file on disk first, and only if that succeeds removes its media-store row and
 * returns RESULT_OK. A failed file delete shows a short toast and returns RESULT_CANCELED. The
 * confirm button starts disabled and is enabled 300 ms after creation.
 */
package com.android.soundrecorder.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.soundrecorder.util.AppLog;
import com.huawei.soundrecorder.R;

import java.io.File;

public class DeleteConfirmActivity extends Activity {
    private static final String TAG = "DeleteConfirmActivity";

    private ImageButton cancelButton;
    private ImageButton confirmButton;
    private String filePath;

    /**
     * Returns File.delete's result, so false covers both a missing file and a file that could not
     * be removed; the caller uses it to decide whether to touch the media store.
     */
    private boolean deleteRecordFile(String filePath) {
        AppLog.info(TAG, "deleteRecordFile start filePath = " + filePath);
        boolean delFile = new File(filePath).delete();
        if (!delFile) {
            AppLog.info(TAG, "delete file fail");
        }
        return delFile;
    }

    /**
     * Removes every external audio media-store row whose _data column equals the path; the outcome
     * only reaches the log.
     */
    private void deleteFromDatabase(String filePath) {
        ContentResolver resolver = getContentResolver();
        if (resolver.delete(MediaStore.Audio.Media.getContentUri("external"), "_data=?", new String[]{filePath}) == -1) {
            AppLog.info(TAG, "delete DB fail");
        }
    }

    protected void onCreate(Bundle bundle) {
        AppLog.info(TAG, "onCreate");
        super.onCreate(bundle);
        setContentView(R.layout.activity_delete_confirm);
        Intent intent = getIntent();
        // Without an intent or extras there is no path, so the screen closes before any button is
        // wired and no result is set.
        if (intent == null) {
            AppLog.error(TAG, "onCreate intent is null");
            finish();
            return;
        }
        Bundle extra = intent.getExtras();
        if (extra == null) {
            AppLog.error(TAG, "onCreate bundle is null ");
            finish();
            return;
        }
        this.filePath = extra.getString("intent_extra_file_path");
        AppLog.info(TAG, "mFilePath = " + this.filePath);
        this.cancelButton = (ImageButton) findViewById(R.id.cancel_button);
        this.confirmButton = (ImageButton) findViewById(R.id.confirm_button);
        // Enabled only after a short delay to avoid accidental confirmation
        this.confirmButton.setEnabled(false);
        // The handler runs on the main thread, so the button can be enabled here directly.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                DeleteConfirmActivity.this.confirmButton.setEnabled(true);
                AppLog.info(DeleteConfirmActivity.TAG, "mConfirmButton Enabled");
            }
        }, 300);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppLog.info(DeleteConfirmActivity.TAG, "OnClick cancel");
                DeleteConfirmActivity.this.setResult(RESULT_CANCELED);
                DeleteConfirmActivity.this.finish();
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppLog.info(DeleteConfirmActivity.TAG, "OnClick confirm");
                // The database row is removed only after the file is gone, so a failed delete
                // never drops the media entry of a file that still exists.
                if (DeleteConfirmActivity.this.deleteRecordFile(DeleteConfirmActivity.this.filePath)) {
                    DeleteConfirmActivity.this.deleteFromDatabase(DeleteConfirmActivity.this.filePath);
                    DeleteConfirmActivity.this.setResult(RESULT_OK);
                } else {
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(DeleteConfirmActivity.this.getApplicationContext(), R.string.delete_fail, 0).show();
                    DeleteConfirmActivity.this.setResult(RESULT_CANCELED);
                }
                DeleteConfirmActivity.this.finish();
            }
        });
    }
}
