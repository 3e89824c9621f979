/*
 * Plays a frame animation on launch and closes itself after a fixed delay with a slide transition.
 * onCreate starts the AnimationDrawable and posts a delayed message to a static Handler subclass
 * that holds the activity, and that handler's handleMessage finishes it.
 */
package com.android.soundrecorder.ui;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.huawei.soundrecorder.R;

public class OpenAppAnimateActivity extends Activity {
    /**
     * Static, so it holds no implicit outer reference; it reacts to any message and ignores its
     * what value.
     */
    private static class AnimationHandler extends Handler {
        OpenAppAnimateActivity activity;

        public AnimationHandler(OpenAppAnimateActivity activity) {
            this.activity = activity;
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (this.activity != null) {
                this.activity.finish();
                // The entering window slides in from the left and the leaving window slides out to the
                // right.
                this.activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        }
    }

    Handler handler = new AnimationHandler(this);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_animate);
        ImageView imageView = (ImageView) findViewById(R.id.open_animate);
        imageView.setImageResource(R.drawable.opening_animation);
        // The cast assumes opening_animation inflates to an AnimationDrawable; any other drawable
        // throws ClassCastException here.
        AnimationDrawable openAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
        openAnimationDrawable.start();
        Message msg = new Message();
        msg.what = 1;
        // Close the screen once the opening animation has played
        this.handler.sendMessageDelayed(msg, 2800L);
    }

    protected void onResume() {
        super.onResume();
    }
}
