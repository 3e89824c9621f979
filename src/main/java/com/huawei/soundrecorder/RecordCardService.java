/*
 * A bound service that lets a remote card control recording through an IRecordCardService binder.
 * startRecord toggles between starting and stopping, pauseRecord toggles between pausing and
 * resuming, and setTag adds a tag to the current recording. Starting runs doBeforeStart, which
 * frees playback resources and requests audio focus, and then doStart. Each check in doStart shows
 * a toast and returns early when it fails. Stopping sends a local finish broadcast.
 */
package com.huawei.soundrecorder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.RecordController;
import com.android.soundrecorder.RecorderExclusion;
import com.android.soundrecorder.file.FileOperator;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PhoneUtils;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ToastUtils;
import com.huawei.ohos.soundrecorder.IRecordCardService;
import com.huawei.soundrecorder.sample.realtime.MediaPlayerSampleCache;
import com.huawei.soundrecorder.util.NotificationHelper;
import com.huawei.soundrecorder.util.PermissionUtils;

/**
 * OHOS服务通知
 */
public class RecordCardService extends Service {

    public RecordCardService() {
        HwLog.info("RecordCardService", "new RecordCardService");
    }

    private final IRecordCardService.Stub mCardManager = new IRecordCardService.Stub() {
        @Override
        public void startRecord() throws RemoteException {
            RecordController controller = RecordController.getInstance();
            // Only state 0 starts a new recording; every other state stops the current one.
            if (controller.currentState() == 0) {
                //开始录音
                HwLog.info("RecordCardService", "FACard record start");
                doBeforeStart();
                doStart();
            } else {
                //停止录音
                HwLog.info("RecordCardService", "FACard record stop");
                controller.stop();
                doAfterStopRecord();
            }
        }

        @Override
        public void setTag() throws RemoteException {
            HwLog.info("RecordCardService", "FACard record setTag");
            // The tag is committed only if beginning the tag work returned true; both arguments
            // are passed as null.
            if (RecordController.getInstance().beginAddMultiTagWork(null, null)) {
                RecordController.getInstance().finishAddMultiTagWork(true);
            }
        }

        @Override
        public void pauseRecord() throws RemoteException {
            // State 1 pauses; every other state resumes.
            if (RecordController.getInstance().currentState() == 1) {
                //暂停录音
                HwLog.info("RecordCardService", "FACard record pause");
                RecordController.getInstance().pause();
            } else {
                //继续录音
                HwLog.info("RecordCardService", "FACard record continue");
                RecordController.getInstance().resume();
            }
        }
    };

    /**
     * Runs before doStart: it releases the sample cache and stops any playback that is working,
     * then asks for audio focus for this service.
     */
    private void doBeforeStart() {
        MediaPlayerSampleCache.getInstance().release();
        if (PlayController.getInstance().isWorking()) {
            PlayController.getInstance().stop();
        }
        RecorderExclusion.getInstance().requestAudioFocus(this);
    }

    private void doStart() {
        // 通话中不允许录音
        if (PhoneUtils.isPhoneOffHook()) {
            ToastUtils.showLongToastForService(R.string.record_forbidden_when_offhook_Toast);
            return;
        }

        // 判断普通文件数量
        int folderNum = NormalRecorderDatabaseHelper.getInstance().getNormalRecordNum();
        // When the database count is zero, the files in the recordings folder are counted instead,
        // so an empty database does not hide existing files.
        if (folderNum == 0) {
            //数据库中没有记录时，统计录音目录中的文件
            folderNum = FileOperator.getRecordFileList("Sounds", true).size();
        }
        // 1500 or more files block recording.
        boolean isAudioMaxNumberReached = folderNum >= 1500;
        if (isAudioMaxNumberReached) {
            ToastUtils.showLongToastForService(R.string.audio_max_number_reached_Toast);
            return;
        }
        // 检验内存限制
        if (!RecorderUtils.calculateMemoryAndPower(this, true)
        ) {
            return;
        }
        // 判断外部录音源是否占用，进行提示
        boolean isAudioSourceOccupy = RecorderUtils.isAudioSourceActive();
        if (isAudioSourceOccupy) {
            ToastUtils.showLongToastForService(R.string.audio_occupy_error_Toast);
            return;
        }
        // 判断是否存在未授权的权限
        String[] deniedPermissions = PermissionUtils.getAllDeniedPermissions(this);
        // Recording starts only when no permission is denied; otherwise the user only sees a
        // toast.
        if (deniedPermissions.length == 0) {
            RecordController.getInstance().start(false, -1L);
        } else {
            //有未授权的权限，提示用户授权
            ToastUtils.showLongToastForService(R.string.dialog_permmision_grant_tip);
        }
        // Reached only when every earlier check passed, whether or not the permissions allowed
        // recording to start.
        NotificationHelper.getInstance().cancelOutsideNotification();
    }

    private void doAfterStopRecord() {
        //通知关闭录音机界面（含安全版本）
        Intent intent = new Intent("finish_sound_recorder_include_security");
        // A LocalBroadcastManager broadcast reaches only receivers registered inside this app's
        // process.
        LocalBroadcastManager.getInstance(AppUtils.getApp()).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        HwLog.info("RecordCardService", "onBind");

        return mCardManager;
    }
}
