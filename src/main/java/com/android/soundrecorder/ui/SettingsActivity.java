/*
 * Settings screen with a single switch for the quick-record preference. onCreate shows the saved
 * value from PreferenceUtil. Toggling the switch, or tapping its row, stores the new value through
 * onCheckedChanged.
 */
package com.android.soundrecorder.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecorderUtils;
import com.huawei.soundrecorder.R;

public class SettingsActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private Switch mSwitchQuickRecord = null;
    private RelativeLayout mLayoutQuickRecord = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecorderUtils.setTranslucentStatus(SettingsActivity.this,true);
        this.setContentView(R.layout.setting_quick_record);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.quick_record_setting_head);
        mSwitchQuickRecord = (Switch) findViewById(R.id.switch_mode_quick_record);
        mLayoutQuickRecord = (RelativeLayout) findViewById(R.id.record_mode_quick_record_item);
        if (null != mSwitchQuickRecord && null != mLayoutQuickRecord) {
            mSwitchQuickRecord.setOnCheckedChangeListener(this);
            // The listener is attached before setChecked, so setting a differing initial value
            // also fires onCheckedChanged and writes the same value back.
            mSwitchQuickRecord.setChecked(PreferenceUtil.getInstance().getQuickRecord());
            mLayoutQuickRecord.setOnClickListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the quick-record switch is saved; events from any other button are ignored.
        if (buttonView.equals(mSwitchQuickRecord)) {
            PreferenceUtil.getInstance().setQuickRecord(isChecked);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSwitchQuickRecord.setOnCheckedChangeListener(null);
        mLayoutQuickRecord.setOnClickListener(null);
    }

    @Override
    public void onClick (View v) {
        if (v == mLayoutQuickRecord) {
            // toggle() fires onCheckedChanged, which stores the new value, so a tap on the row
            // saves just as a tap on the switch does.
            mSwitchQuickRecord.toggle();
        }
    }
}
