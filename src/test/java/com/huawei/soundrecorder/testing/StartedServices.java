package com.huawei.soundrecorder.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

/**
 * Runs the services the app starts (startService / startForegroundService) as Android would: each started intent is
 * handed to onStartCommand of the one running instance of its class, created on first use.
 */
public final class StartedServices {
    private final Map<String, ServiceController<? extends Service>> mRunning = new HashMap<>();
    private int mStartId;

    /** Idles the main looper and delivers every intent started so far (also those started meanwhile), idling after each. */
    public void run() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        shadowOf(Looper.getMainLooper()).idle();
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = mRunning.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                mRunning.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++mStartId);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** run(), then the running instance of the class, or null. */
    public <T extends Service> T deliver(Class<T> type) throws ClassNotFoundException {
        run();
        return get(type);
    }

    /** The running instance of the class, or null. */
    public <T extends Service> T get(Class<T> type) {
        ServiceController<? extends Service> controller = mRunning.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    /** Ends every running service (onDestroy), then waits for the work they left on the common pool (e.g. a save). */
    public void destroyAll() {
        mRunning.values().forEach(ServiceController::destroy);
        mRunning.clear();
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
    }
}
