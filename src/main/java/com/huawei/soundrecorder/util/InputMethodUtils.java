/*
 * Releases references that the system InputMethodManager holds to an activity's views, working
 * through reflection on the manager's internals. First, each named view field is cleared if its
 * view belongs to the given activity. Then windowDismissed is invoked with the decor view's window
 * token, followed by finishInputLocked. A reflection failure on one field is logged and the loop
 * moves on, while a failure in the method calls is logged and ends the work.
 */
package com.huawei.soundrecorder.util;

import android.app.Activity;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.android.soundrecorder.util.HwLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InputMethodUtils {
    private static final String TAG = "InputMethodUtils";

    private InputMethodUtils() {
    }

    /**
     * Fix the input method leaks problem.
     * <p>
     * 1. get InputMethodManager's object.
     * 2. InputMethodManager's misc fields set to null.
     * 3. invoke windowDismissed()
     * 4. invoke finishInputLocked() finally.
     *
     * @param activity activity that May be leaked.
     */
    public static void fixInputMethodManagerLeak(@NonNull Activity activity) {
        InputMethodManager inputMethodManager = activity.getSystemService(InputMethodManager.class);
        if (inputMethodManager == null) {
            return;
        }
        // Fields are checked in this order. A view owned by another context ends the loop and
        // leaves the later fields untouched, but the method calls below still run.
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field field;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                field = inputMethodManager.getClass().getDeclaredField(param);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object object = field.get(inputMethodManager);
                // Non-View values, null included, are left as they are.
                if (object instanceof View) {
                    if (((View) object).getContext() != activity) {
                        // not our, bail out
                        break;
                    }
                    field.set(inputMethodManager, null);
                }
            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException
                    | ExceptionInInitializerError e) {
                HwLog.error(TAG, "fixInputMethodManagerLeak: error");
            }
        }

        // Dismiss the current InputMethodManager and break it.
        Class<?> inputMethodManagerClass = inputMethodManager.getClass();
        try {
            // peekDecorView does not create a decor view, so for an activity whose window has none
            // the method returns here without the method calls.
            View decorView = activity.getWindow().peekDecorView();
            if (decorView == null) {
                return;
            }
            // getMethod sees public methods, including inherited ones. finishInputLocked is
            // instead fetched with getDeclaredMethod and setAccessible, so a non-public
            // declaration on the manager's own class is reachable.
            Method windowDismissed = inputMethodManagerClass
                    .getMethod("windowDismissed", IBinder.class);
            windowDismissed.invoke(inputMethodManager, decorView.getWindowToken());

            Method finishInputLocked = inputMethodManagerClass.getDeclaredMethod("finishInputLocked");
            finishInputLocked.setAccessible(true);
            finishInputLocked.invoke(inputMethodManager);
        } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException
                | InvocationTargetException e) {
            HwLog.error(TAG, "fixInputMethodManagerLeak: error");
        }
    }
}
