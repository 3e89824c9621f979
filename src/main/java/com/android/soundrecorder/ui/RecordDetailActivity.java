/*
 * Shows one recording's name, duration, date and size, all passed in as intent extras, and offers
 * sync and delete actions. Sync hands the path to RecorderWearableListenerService.syncRecordFile
 * and closes the screen. Delete starts DeleteConfirmActivity for a result with request code 1, and
 * onActivityResult closes this screen whatever the confirm screen returned. Each button is
 * disabled when tapped so a second tap cannot fire it again, and onResume enables both again.
 */
package com.android.soundrecorder.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.soundrecorder.connection.RecorderWearableListenerService;
import com.android.soundrecorder.util.AppLog;
import com.android.soundrecorder.util.SizeFormatter;
import com.android.soundrecorder.util.TimeFormatter;
import com.huawei.soundrecorder.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RecordDetailActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "RecordDetailActivity";
    private String fileName;
    private String filePath;

    private TextView titleView;
    private TextView durationView;
    private TextView dateView;
    private TextView sizeView;
    private ImageButton syncButton;
    private ImageButton deleteButton;

    private long duration;
    private long size;
    /**
     * Seconds since the epoch, as the int extra supplies; formatDate scales it to milliseconds.
     */
    private int date;

    /**
     * Builds an English upper-case month abbreviation from the Calendar month index (0 for
     * January, so it indexes monthStr directly), followed by day and year formatted in the default
     * locale, all in the device's default time zone. For dateSeconds 0 in a UTC zone the result is
     * "JAN 01, 1970".
     */
    private String formatDate(int dateSeconds) {
        String[] monthStr = new String[]{"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
        // Widening to long before multiplying by 1000 keeps values like 1,700,000,000 seconds from
        // overflowing int.
        Date date = new Date(Long.valueOf((long) dateSeconds).longValue() * 1000);
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTime(date);
        int m = calendar.get(Calendar.MONTH);
        String monthString = monthStr[m];
        AppLog.info(TAG, "m = " + m + "  calendar.get(Calendar.MONTH)  =  " + calendar.get(Calendar.MONTH) + "  monthStr[m]  =  " + monthStr[m]);
        return monthString + " " + new SimpleDateFormat("dd, yyyy", Locale.getDefault()).format(date);
    }

    /**
     * Must run after setContentView and after the extras are read, since it looks up the views and
     * fills them from the fields.
     */
    private void initViews(){
        this.titleView = (TextView) findViewById(R.id.title);
        this.titleView.setText(this.fileName);
        this.durationView = (TextView) findViewById(R.id.duration);
        this.durationView.setText(TimeFormatter.formatDuration(this.duration));
        this.dateView = (TextView) findViewById(R.id.date);
        this.dateView.setText(formatDate(this.date));
        this.sizeView = (TextView) findViewById(R.id.size);
        this.sizeView.setText(SizeFormatter.formatSize(this.size));
        this.syncButton = (ImageButton) findViewById(R.id.sync);
        this.syncButton.setOnClickListener(this);
        this.deleteButton = (ImageButton) findViewById(R.id.delete);
        this.deleteButton.setOnClickListener(this);
    }

    private void syncFile(){
        RecorderWearableListenerService.syncRecordFile(this, this.filePath);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_detail);
        Intent intent = getIntent();
        if (intent == null) {
            AppLog.error(TAG, "onCreate intent is null");
            finish();
            return;
        }
        // Missing extras leave the strings null and the numbers 0, so an absent date formats as
        // the epoch.
        this.fileName = intent.getStringExtra("intent_extra_file_name");
        this.filePath = intent.getStringExtra("intent_extra_file_path");
        this.duration = intent.getLongExtra("intent_extra_file_duration", 0);
        this.size = intent.getLongExtra("intent_extra_file_size", 0);
        this.date = intent.getIntExtra("intent_extra_file_date", 0);
        initViews();
    }

    protected void onDestroy() {
        AppLog.info(TAG, "onDestroy");
        super.onDestroy();
    }

    protected void onPause() {
        AppLog.info(TAG, "onPause");
        super.onPause();
    }

    protected void onResume() {
        AppLog.info(TAG, "onResume");
        super.onResume();
        if (this.syncButton != null) {
            this.syncButton.setEnabled(true);
        }
        if (this.deleteButton != null) {
            this.deleteButton.setEnabled(true);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the delete confirmation started in onClick; this screen closes on that
        // result whatever its code, since only the logging differs.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                AppLog.info(TAG, "onActivityResult  RESULT_CANCELED");
            } else if (resultCode == RESULT_OK) {
                AppLog.info(TAG, "onActivityResult  RESULT_OK");
            }
            finish();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sync:
                // Disabled before the call so a repeated tap before finish cannot start a second
                // sync.
                this.syncButton.setEnabled(false);
                syncFile();
                return;
            case R.id.delete:
                this.deleteButton.setEnabled(false);
                Intent deleteConfirmIntent = new Intent(this, DeleteConfirmActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("intent_extra_file_path", this.filePath);
                deleteConfirmIntent.putExtras(bundle);
                startActivityForResult(deleteConfirmIntent, 1);
                return;
            default:
                AppLog.info(TAG, "onClick() invalid view id.");
                return;
        }
    }
}
