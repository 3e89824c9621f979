/*
 * Sets up process-wide state. attachBaseContext initialises AppUtils first; onCreate wires
 * singletons, configures record modes, publishes speech support into a static LiveData and
 * registers a locale observer. It then starts three background jobs: refreshing shortcuts,
 * removing a .nomedia marker from the record directory and encrypting stored speech text on the
 * database executor. When the locale changes and speech support flips while a speech-dependent
 * mode is selected, active recording and speech playback are stopped and the process is killed a
 * second later.
 */
package com.android.soundrecorder;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.android.soundrecorder.common.ActivityStacker;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ShortcutController;
import com.android.soundrecorder.visual.PlaySessionManager;
import com.huawei.secure.android.common.activity.protect.ActivityProtect;
import com.huawei.secure.android.common.activity.protect.ExceptionHandler;
import com.huawei.soundrecorder.model.Repository;
import com.huawei.soundrecorder.model.media.MediaProviderHelper;
import com.huawei.soundrecorder.observer.LocaleObserver;
import com.huawei.soundrecorder.util.AppExecutors;
import com.huawei.soundrecorder.util.CrashHandler;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class SoundRecordApplication extends Application {
    private static final String TAG = "SoundRecordApplication";
    /**
     * Static so observers can read it without the Application instance; onCreate and
     * handleLocaleChanged write it.
     */
    private static MutableLiveData<Boolean> sSupportSpeechData = new MutableLiveData<>();
    /**
     * Only logs; it is passed to ActivityProtect in initActivityProtect.
     */
    private static ExceptionHandler sExceptionHandler = new ExceptionHandler() {
        @Override
        protected void onUncaughtExceptionHappened(Thread thread, Throwable throwable) {
            HwLog.error(TAG, "onUncaughtExceptionHappened");
        }

        @Override
        protected void onBandageExceptionHappened(Throwable throwable) {
            HwLog.error(TAG, "onBandageExceptionHappened");
        }
    };
    /**
     * Set when a locale change stopped an active recording; other code reads it through the getter
     * and resets it with clearSpeechStatusChangeFlag.
     */
    private boolean mIsSpeechStatusChanged;
    /**
     * Speech support as of the last check, compared against the fresh value on each locale change.
     */
    private boolean mIsSupportSpeech;
    private Handler mProcessKillerHandle = new Handler();
    private static Context sContext;

    public boolean getSpeechStatusChangeFlag() {
        return mIsSpeechStatusChanged;
    }

    /**
     * get sSupportSpeechData
     *
     * @return MutableLiveData<Boolean>
     */
    public static MutableLiveData<Boolean> getSupportSpeechData() {
        return sSupportSpeechData;
    }

    public void clearSpeechStatusChangeFlag() {
        mIsSpeechStatusChanged = false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done here rather than in onCreate so AppUtils is ready for anything that runs before
        // onCreate, such as content providers.
        AppUtils.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HwLog.info(TAG, "Application onCreate");
        CrashHandler.init();
        ActivityStacker.getInstance().init(this);
        RecordController.getInstance().setContext(this);
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
        // Modes are configured before speech support is read, and changeRecordModeConfig runs
        // after it.
        preferenceUtil.configRecordModes();
        mIsSupportSpeech = preferenceUtil.isSupportSpeechMode();
        sSupportSpeechData.setValue(mIsSupportSpeech);
        preferenceUtil.changeRecordModeConfig();
        LocaleObserver.init(this, () -> handleLocaleChanged());
        // Without an executor, runAsync uses the common ForkJoinPool.
        CompletableFuture.runAsync(() -> {
            if (AppUtils.isAtLeastNMR1()) {
                ShortcutController.getInstance().updateShortcuts();
            }
        });
        CompletableFuture.runAsync(() -> removeNoMediaTag());
        CompletableFuture.runAsync(() -> handleUnEncSpeechText(), AppExecutors.databaseExecutor());
        setShouldDefuse();
        setContext(getApplicationContext());
        initActivityProtect();
    }

    private void handleLocaleChanged() {
        // The area version is refreshed before modes are reconfigured, since speech support is
        // read from the new configuration.
        PreferenceUtil.initAreaVer();
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
        preferenceUtil.configRecordModes();
        boolean currentSupportSpeech = preferenceUtil.isSupportSpeechMode();
        sSupportSpeechData.setValue(currentSupportSpeech);
        HwLog.info(TAG, "Intent.ACTION_LOCALE_CHANGED . current support Speech:"
                + currentSupportSpeech + ", previous supported : " + mIsSupportSpeech);
        boolean needKillSelf = false;
        int currentRecordMode = RecorderUtils.getRecordMode();
        // record modes 5 and 3 depend on speech support
        boolean currentModeSupport = currentRecordMode == 5
                || currentRecordMode == 3;
        // For example, support changing from true to false with mode 5 selected takes this branch;
        // the same change with mode 1 does nothing.
        if ((mIsSupportSpeech != currentSupportSpeech) && currentModeSupport) {
            RecordController recordController = RecordController.getInstance();
            PlayController playController = PlayController.getInstance();
            if (!recordController.isIdleState()) {
                mIsSpeechStatusChanged = true;
                needKillSelf = true;
                HwLog.info(TAG, "recordController.stop");
                recordController.stop();
            }
            if (playController.isWorking()) {
                String optPath = playController.getPreviousPlayPath();
                if (!TextUtils.isEmpty(optPath)) {
                    FileInfo fileInfo = PlaySessionManager.getInstance().getFileInfo(optPath);
                    // Playback is stopped only for files whose speech flag is 1 or more.
                    if (fileInfo != null && fileInfo.getSpeechFlag() >= 1) {
                        needKillSelf = true;
                        HwLog.info(TAG, "recordController.stop");
                        playController.stop();
                    }
                }
            }
            preferenceUtil.changeRecordModeConfig();
            mIsSupportSpeech = currentSupportSpeech;
            if (needKillSelf) {
                // The kill waits one second after the stops above.
                mProcessKillerHandle.postDelayed(AppUtils::killSelfProcess, 1000);
            }
        }
    }

    private void initActivityProtect() {
        ActivityProtect.init(this, sExceptionHandler);
    }

    private static void setContext(Context context) {
        sContext = context;
    }

    private void removeNoMediaTag() {
        RecorderUtils.initStorage();
        String recordDirAbsPath = FileUtils.getRecordDirAbsPath();
        // The marker name is appended straight to the directory path; after deletion the directory
        // is rescanned so its recordings reach the media provider.
        File noMediaFile = new File(recordDirAbsPath + ".nomedia");
        if (noMediaFile.exists()) {
            FileUtils.deleteFileOrDirectory(noMediaFile);
            MediaProviderHelper.getInstance().scanAsync(new File(recordDirAbsPath));
            HwLog.info(TAG, "No media file is deleted");
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void setShouldDefuse() {
        HwLog.info(TAG, "setShouldDefuse");
        try {
            Class<?> enclosingClass = Class.forName("android.os.BaseBundle");
            // Looked up by reflection; every failure below is only logged, so startup carries on.
            Method declaredMethod = enclosingClass.getMethod("setShouldDefuse", boolean.class);
            // The method is static, so the receiver argument is ignored.
            declaredMethod.invoke(enclosingClass, true);
        } catch (ClassNotFoundException e) {
            HwLog.error(TAG, "ClassNotFoundException in setShouldDefuse");
        } catch (NoSuchMethodException e) {
            HwLog.error(TAG, "NoSuchMethodException in setShouldDefuse");
        } catch (InvocationTargetException e) {
            HwLog.error(TAG, "InvocationTargetException in setShouldDefuse");
        } catch (IllegalAccessException e) {
            HwLog.error(TAG, "IllegalAccessException in setShouldDefuse");
        } catch (Exception e) {
            HwLog.error(TAG, "setShouldDefuse ExceptionClass is " + e.getClass());
        }
    }

    private void handleUnEncSpeechText() {
        HwLog.info(TAG, "handleUnEncSpeechText");
        Map<Integer, String> unEncSpeechTexts = Repository.getInstance().loadAllUnEncSpeechText();
        NormalRecorderDatabaseHelper.getInstance().encSpeechText(unEncSpeechTexts);
    }

    /**
     * get context
     * @return context
     */
    public static Context getAppContext() {
        // Null until onCreate has run.
        return sContext;
    }
}
