package com.huawei.soundrecorder.testing;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.soundrecorder.PlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric connects no bound service by itself: this creates the real PlaybackService and hands its binder to
 * every later bindService for it (PlayController.bindToService), before the screen that binds starts.
 */
public final class PlaybackServiceBinding {
    private PlaybackServiceBinding() {
    }

    public static PlaybackService connect() {
        Application app = RuntimeEnvironment.getApplication();
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlaybackService.class),
                new ComponentName(app, PlaybackService.class), service.onBind(new Intent()));
        return service;
    }
}
