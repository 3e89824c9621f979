/*
 * A started service that toggles recording from an external action. Each intent with the record
 * action queues message 1 on a main-looper handler unless one is already pending. The handler
 * starts recording when the controller state is 0; otherwise it stops recording and shows a stop
 * notification. Starting is refused with a toast while a call is off hook, when the recording
 * limit is reached, or while an audio source is active. Recording begins only when no permission
 * is denied.
 */
package com.android.soundrecorder;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.android.soundrecorder.file.FileOperator;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PhoneUtils;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ToastUtils;
import com.huawei.soundrecorder.util.NotificationHelper;
import com.huawei.soundrecorder.util.PermissionUtils;

public class OutsideRecordService extends Service {
    private Handler mServiceHandler = null;

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        this.mServiceHandler = new ServiceHandler(getMainLooper());
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action, so nothing is queued and 2 (START_NOT_STICKY) is
        // returned.
        if (intent == null) {
            return 2;
        }
        String action = intent.getAction();
        HwLog.info("OutsideRecordService", "action = " + action);
        // The pending-message check keeps rapid repeated intents from queuing more than one
        // toggle.
        if ("com.android.soundrecorder.outside.action.record".equals(action) && !this.mServiceHandler.hasMessages(1)) {
            HwLog.debug("OutsideRecordService", " message MSG_OUTSIDE_RECORD will send ..");
            this.mServiceHandler.sendEmptyMessage(1);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            // Clearing every pending message first means a burst of requests produces a single
            // start or stop.
            OutsideRecordService.this.mServiceHandler.removeCallbacksAndMessages(null);
            if (msg.what == 1) {
                RecordController recordController = RecordController.getInstance();
                if (recordController.currentState() == 0) {
                    HwLog.info("OutsideRecordService", " doStart");
                    OutsideRecordService.this.doStart();
                    return;
                }
                HwLog.info("OutsideRecordService", "stop");
                recordController.stop();
                NotificationHelper.getInstance().showStopRecordingNotification();
            }
        }
    }

    private void doStart() {
        if (PhoneUtils.isPhoneOffHook()) {
            // Recording is refused while a phone call is off hook; only the toast is shown.
            ToastUtils.makeText(this, com.huawei.soundrecorder.R.string.record_forbidden_when_offhook_Toast, 1).show();
            return;
        }
        int exitingNormalRecordNum = NormalRecorderDatabaseHelper.getInstance().getNormalRecordNum();
        // A database count of 0 falls back to counting files in "Sounds"; 1500 or more block
        // recording.
        if (exitingNormalRecordNum == 0) {
            exitingNormalRecordNum = FileOperator.getRecordFileList("Sounds", true).size();
        }
        if (exitingNormalRecordNum >= 1500) {
            ToastUtils.makeText(this, com.huawei.soundrecorder.R.string.audio_max_number_reached_Toast, 1).show();
        } else if (RecorderUtils.isAudioSourceActive()) {
            ToastUtils.makeText(this, com.huawei.soundrecorder.R.string.audio_occupy_error_Toast, 1).show();
        } else {
            // With any permission denied, recording does not start, but the outside notification
            // is still cancelled.
            if (PermissionUtils.getAllDeniedPermissions(this).length == 0) {
                RecordController.getInstance().start(false, -1L);
            }
            NotificationHelper.getInstance().cancelOutsideNotification();
        }
    }
}
