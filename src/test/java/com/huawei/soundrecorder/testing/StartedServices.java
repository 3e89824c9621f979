package com.huawei.soundrecorder.testing;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the services the app starts (startService, startForegroundService) as Android would: each is created at its first
 * start and then gets every start command in order. Robolectric only records the starts.
 */
public final class StartedServices {
    private final Map<String, ServiceController<? extends Service>> mRunning = new HashMap<>();
    private int mStartId;

    /**
     * Delivers every start so far (and those they cause), then returns the service of the given class, or null.
     */
    public <T extends Service> T deliver(Class<T> serviceClass) throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = mRunning.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                mRunning.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++mStartId);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ServiceController<? extends Service> controller = mRunning.get(serviceClass.getName());
        return controller == null ? null : serviceClass.cast(controller.get());
    }
}
