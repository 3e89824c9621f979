package com.huawei.soundrecorder.model.hms.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the transparent HMS agent activities. It takes over the full-screen state of the
 * activity that started it (extra "should_be_fullscreen").
 */
public class BaseAgentActivity extends Activity {
    private static final String EXTRA_SHOULD_BE_FULLSCREEN = "should_be_fullscreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getIntent() != null && getIntent().getBooleanExtra(EXTRA_SHOULD_BE_FULLSCREEN, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
