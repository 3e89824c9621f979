/*
 * Builds and posts the app's notifications for recording, playback, record limits (storage or
 * battery) and finished outside recordings, all on one notification channel held by a lazily
 * created singleton. Recording and playback notifications use custom RemoteViews and are attached
 * to the caller's Service through startForeground. Limit and stop-recording notifications are
 * posted or cancelled through NotificationManager under fixed ids. The singleton keeps state
 * between calls: reusable builders, cached broadcast PendingIntents for the buttons, the last
 * record-limit state and the from-other-app flags. The tag-only updates return while the builder
 * is null, so the matching full update must run first, and the cancel methods clear this state so
 * the next session starts fresh.
 */
package com.huawei.soundrecorder.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.android.soundrecorder.SoundRecordApplication;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.TimeUtils;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.huawei.soundrecorder.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

public class NotificationHelper {
    private static final String TAG = "NotificationHelper";
    /**
     * Start value of mLastProgress; cancelSpeechNotification restores it.
     */
    private static final int DEFAULT_PROGRESS = -1;
    /**
     * State codes passed in by callers; the playback methods reuse 1 for playing and 2 for paused.
     */
    private static final int RECORD_STATE_RECORDING = 1;
    private static final int RECORD_STATE_PAUSED = 2;
    /**
     * Record-limit codes: 4, 6 and 8 are warnings shown inside the recording notification, 5, 7
     * and 9 are shortages posted as a separate notification, and 10 is the normal state.
     */
    private static final int RECORDLIMIT_STATE_BATTERY_WARN = 4;
    private static final int RECORDLIMIT_STATE_BATTERY_SHORT = 5;
    private static final int RECORDLIMIT_STATE_STORAGE_WARN = 6;
    private static final int RECORDLIMIT_STATE_STORAGE_SHORT = 7;
    private static final int RECORDLIMIT_STATE_BATTERY_WARN_STORAGE_WARN = 8;
    private static final int RECORDLIMIT_STATE_BATTERY_SHORT_DISK_SHORT = 9;
    private static final int RECORDLIMIT_STATE_NORMAL = 10;
    /**
     * Notification ids; each kind keeps its own id, so posting one replaces only the earlier
     * notification of the same kind.
     */
    private static final int TYPE_RECORD_NOTIFICATION = 1;
    private static final int TYPE_PLAY_NOTIFICATION = 2;
    private static final int TYPE_SPEECH_NOTIFICATION = 3;
    private static final int TYPE_STOP_RECORD_NOTIFICATION = 5;
    private static final int TYPE_RECORDLIMIT_NOTIFICATION = 6;
    /**
     * Broadcast actions sent by the play notification's buttons; getPendingIntent turns each one
     * into a PendingIntent.
     */
    private static final String ACTION_PAUSE_PLAY = "com.android.soundrecorder.play.action.pause";
    private static final String ACTION_RESUMEPLAY_PLAY = "com.android.soundrecorder.play.action.play";
    private static final String ACTION_CLOSE_NOTIFICATION_PLAY =
            "com.android.soundrecorder.play.action.disappear_notification";
    private int mLastProgress = DEFAULT_PROGRESS;
    private NotificationManager mNotificationManager;
    /**
     * Built once per session and reused by later updates; the cancel methods set it back to null
     * so the next session builds it again.
     */
    private Notification.Builder mRecordNotifyBuilder;
    private Notification.Builder mPlayNotifyBuilder;
    private Notification.Builder mConversionNotifyBuilder;
    /**
     * Created on first use by initPlayPendingIntent or initRecordRemoteViews and kept for the life
     * of the singleton.
     */
    private PendingIntent mPausePlayPendingIntent;
    private PendingIntent mResumePlayPendingIntent;
    private PendingIntent mClosePlayPendingIntent;
    private PendingIntent mQuickTagRecordPendingIntent;
    private PendingIntent mQuickTagPlayPendingIntent;
    /**
     * When true, updateRecordNotification sets no content intent and initRecordRemoteViews shows
     * no warning text; cancelRecordNotification clears it.
     */
    private boolean mIsRecordFromOtherApp;
    /**
     * When true, updatePlayNotification posts nothing; cancelPlayNotification clears it.
     */
    private boolean mIsPlayFromOtherApp;
    /**
     * Last limit code applied; updateRecordNotificationWarning uses it to skip repeated codes, and
     * initRecordRemoteViews reads it to pick the status text.
     */
    private int mRecordLimitState = RECORDLIMIT_STATE_NORMAL;
    /**
     * The only channel this class keeps; createNotificationChannel deletes every other channel of
     * the app.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "notification_channel_record_default";
    /**
     * Gson strategy used by toJson: it drops every field named mChangingConfigurations wherever
     * that field appears in the serialized object graph, and it skips no whole class.
     */
    private ExclusionStrategy mExclusionStrategy = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            // A null argument skips nothing.
            if (fieldAttributes == null) {
                return false;
            }
            return TextUtils.equals(fieldAttributes.getName(), "mChangingConfigurations");
        }
        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            return false;
        }
    };

    /**
     * The channel is created here, so it exists before any notification is built, since every
     * caller goes through getInstance.
     */
    private NotificationHelper() {
        createNotificationChannel();
    }

    /**
     * Holder idiom: the instance is made when getInstance first touches this class, and JVM class
     * initialization runs that once, even across threads.
     */
    private static class SingletonHolder {
        private static final NotificationHelper INSTANCE = new NotificationHelper();
    }

    public static NotificationHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static int getSmallIconRes() {
        return R.drawable.ic_notification_recorder;
    }

    /**
     * Icon shown while recording; the RTL variant is picked when the layout direction is
     * right-to-left.
     */
    private static int getTwinkleSmallIconRes() {
        return RecorderUtils.isLayoutRtl() ? R.drawable.ic_notification_recorder_indicator_rtl
                : R.drawable.ic_notification_recorder_indicator;
    }

    /**
     * Cached after the first non-null lookup; a null result is not stored, so the lookup is tried
     * again on the next call.
     */
    private NotificationManager getManager() {
        if (mNotificationManager == null) {
            mNotificationManager = AppUtils.getSystemService(NotificationManager.class);
        }
        return mNotificationManager;
    }

    /**
     * Posts the notification with this id, or replaces the one already posted under it; with no
     * manager available it only logs.
     */
    private void notifyNotificationBy(int notificationId, Notification notification) {
        NotificationManager notificationManager = getManager();
        if (notificationManager == null) {
            HwLog.error(TAG, "notifyNotificationBy: NotificationManager is null");
            return;
        }
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Removes the notification with this id; with no manager available it only logs.
     */
    private void cancelNotificationBy(int notificationId) {
        NotificationManager notificationManager = getManager();
        if (notificationManager == null) {
            HwLog.error(TAG, "cancelNotificationBy: NotificationManager is null");
            return;
        }
        HwLog.info(TAG, "cancelNotificationBy. notificationId = " + notificationId);
        notificationManager.cancel(notificationId);
    }

    private void createNotificationChannel() {
        NotificationManager notificationManager = getManager();
        if (notificationManager == null) {
            HwLog.error(TAG, "NotificationManager is null");
            return;
        }
        // Deletes every existing channel of the app except the default one; null entries are
        // skipped.
        notificationManager.getNotificationChannels().forEach(channel -> {
            if (channel == null || Objects.equals(channel.getId(), NOTIFICATION_CHANNEL_ID)) {
                return;
            }
            notificationManager.deleteNotificationChannel(channel.getId());
        });
        // Creating a channel whose id already exists updates it rather than adding a second one,
        // so repeated calls still leave exactly one channel.
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                AppUtils.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        // The channel shows notifications in full on the lock screen, at default importance, with
        // no vibration and no sound.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationChannel.enableVibration(false);
        notificationChannel.setSound(null, null);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Rebuilds the whole recording notification from state and runningTime and attaches it to the
     * service as its foreground notification under id 1.
     */
    public void updateRecordNotification(Service service, int state, long runningTime) {
        if (service == null) {
            return;
        }
        HwLog.info(TAG, "updateRecordNotification. state = " + state);
        // The builder is made once and reused; initRecordRemoteViews still changes its small icon
        // on every call.
        if (mRecordNotifyBuilder == null) {
            mRecordNotifyBuilder = new Notification.Builder(AppUtils.getApp(), NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(getSmallIconRes())
                    .setShowWhen(false)
                    .setOngoing(true)
                    .setAutoCancel(false);
            setNotificationShowImmediateForS(mRecordNotifyBuilder);
        }
        // Tapping opens the recorder activity only when this app started the recording.
        if (!mIsRecordFromOtherApp) {
            Intent intent = new Intent();
            intent.setClassName(AppUtils.getPackageName(), "com.android.soundrecorder.SoundRecorder");
            PendingIntent pendingIntent = PendingIntent.getActivity(AppUtils.getApp(), 0, intent, 0);
            mRecordNotifyBuilder.setContentIntent(pendingIntent);
        }
        RemoteViews initRecordRemoteViews = initRecordRemoteViews(state, mRecordNotifyBuilder, runningTime);
        mRecordNotifyBuilder.setCustomContentView(initRecordRemoteViews);
        Notification notification = mRecordNotifyBuilder.build();
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // Replaces the extras the builder produced with a Bundle holding the JSON template from
        // getOngoingRecordingBundle.
        notification.extras = getOngoingRecordingBundle(runningTime, state);
        // Repeated calls with the same id update the notification in place instead of adding
        // another one.
        service.startForeground(TYPE_RECORD_NOTIFICATION, notification);
    }

    /**
     * Fills an OngoingTemplate with the app icon, the elapsed time as large middle text and a
     * recording or pausing label, and stores it as JSON under res_id; any state other than 1 is
     * labelled pausing.
     */
    private Bundle getOngoingRecordingBundle(long runningTime, int state) {
        OngoingTemplate ongoingTemplate = new OngoingTemplate();
        Icon icon = Icon.createWithResource(AppUtils.getApp(), R.mipmap.ic_recorder_bali_outside);
        ongoingTemplate.setTemplateIcon(icon);
        ongoingTemplate.setMidContentBigSize(true);
        ongoingTemplate.setMidContent(TimeUtils.secToTime(runningTime));
        ongoingTemplate.setBottomContent(state == RECORD_STATE_RECORDING
                ? AppUtils.getString(R.string.recording) : AppUtils.getString(R.string.pausing));
        String json = toJson(ongoingTemplate);
        Bundle bundle = new Bundle();
        bundle.putString("res_id", json);
        bundle.putInt("notification_index", 2);
        return bundle;
    }

    /**
     * Builds a new Gson on each call; the same exclusion strategy is registered for both
     * directions, though only serialization is used here.
     */
    private String toJson(OngoingTemplate template) {
        return new GsonBuilder()
                .addSerializationExclusionStrategy(mExclusionStrategy)
                .addDeserializationExclusionStrategy(mExclusionStrategy).create().toJson(template);
    }

    /**
     * Changes only the tag button of the recording notification and returns unless
     * updateRecordNotification has already made the builder and the state is 1 or 2. The rest of
     * the view is rebuilt from the same state and time, so the status and timer text match a full
     * update.
     */
    public void updateRecordNotificationTag(Service service, int state, boolean isAddBookmarkEnabled,
                                            long runningTime) {
        if (service == null || mRecordNotifyBuilder == null) {
            return;
        }
        HwLog.info(TAG, "updateRecordNotificationTag. state = " + state
                + ", tagEnable = " + isAddBookmarkEnabled);
        if (state != RECORD_STATE_RECORDING && state != RECORD_STATE_PAUSED) {
            return;
        }
        RemoteViews remoteViews = initRecordRemoteViews(state, mRecordNotifyBuilder, runningTime);
        // When disabled, the button shows the pressed tag image, and passing a null intent clears
        // its click.
        remoteViews.setImageViewResource(R.id.notification_tag_button, isAddBookmarkEnabled
                ? R.drawable.ic_notification_tag : R.drawable.ic_menu_tag_press);
        remoteViews.setOnClickPendingIntent(R.id.notification_tag_button,
                isAddBookmarkEnabled ? mQuickTagRecordPendingIntent : null);
        mRecordNotifyBuilder.setCustomContentView(remoteViews);
        service.startForeground(TYPE_RECORD_NOTIFICATION, mRecordNotifyBuilder.build());
    }

    /**
     * Records a new limit code and, for a warning or the normal code, redraws the recording
     * notification so its status line follows the code.
     */
    public void updateRecordNotificationWarning(Service service, int state,
                                                int recordLimitState, long runningTime) {
        // A repeated code is ignored, so a steady stream of the same code redraws nothing.
        if (mRecordLimitState == recordLimitState) {
            return;
        }
        // Stored before the checks below, so shortage codes 5, 7 and 9 are remembered even though
        // they cause no redraw; initRecordRemoteViews then sets no status text for them.
        mRecordLimitState = recordLimitState;
        HwLog.info(TAG, "updateRecordNotificationWarning. state = " + state
                + ", recordLimitState = " + recordLimitState);
        boolean isNormalOrBothWarn = recordLimitState == RECORDLIMIT_STATE_NORMAL
                || recordLimitState == RECORDLIMIT_STATE_BATTERY_WARN_STORAGE_WARN;
        boolean isSingleWarn = recordLimitState == RECORDLIMIT_STATE_BATTERY_WARN
                || recordLimitState == RECORDLIMIT_STATE_STORAGE_WARN;
        // Example: starting from 10, a code of 4 while recording (state 1) redraws the
        // notification with the battery warning text; a later 5 is stored, but the notification
        // stays as drawn until the next update.
        if (isNormalOrBothWarn || isSingleWarn) {
            if (state == RECORD_STATE_RECORDING || state == RECORD_STATE_PAUSED) {
                updateRecordNotification(service, state, runningTime);
            }
        }
    }

    /**
     * Posts a separate, dismissible notification under id 6 for shortage codes 5, 7 and 9, titled
     * by getRecordLimitText; other codes return without posting. It neither reads nor changes
     * mRecordLimitState.
     */
    public void showLowDiskOrBatterySituation(int recordLimitState) {
        // isBatteryShort covers only 9 and isStorageShort covers 5 and 7; only their union matters
        // here.
        boolean isBatteryShort = recordLimitState == RECORDLIMIT_STATE_BATTERY_SHORT_DISK_SHORT;
        boolean isStorageShort = recordLimitState == RECORDLIMIT_STATE_STORAGE_SHORT
                || recordLimitState == RECORDLIMIT_STATE_BATTERY_SHORT;
        if (!isBatteryShort && !isStorageShort) {
            return;
        }
        HwLog.info(TAG, "showLowDiskOrBatterySituation. recordLimitState = " + recordLimitState);
        Intent intent = new Intent();
        intent.setClassName(AppUtils.getPackageName(), "com.android.soundrecorder.SoundRecorder");
        PendingIntent pendingIntent = PendingIntent.getActivity(AppUtils.getApp(), 0, intent, 0);
        // Auto-cancel removes the notification when tapped, and the tap opens the recorder
        // activity.
        Notification.Builder builder = new Notification.Builder(AppUtils.getApp(), NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(getSmallIconRes())
                .setContentTitle(getRecordLimitText(recordLimitState))
                .setShowWhen(false)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        setNotificationShowImmediateForS(builder);
        notifyNotificationBy(TYPE_RECORDLIMIT_NOTIFICATION, builder.build());
    }

    /**
     * Builds a fresh RemoteViews for the recording layout on each call and, as a side effect, sets
     * the builder's small icon for the state.
     */
    private RemoteViews initRecordRemoteViews(int state, Notification.Builder builder, long runningTime) {
        if (mQuickTagRecordPendingIntent == null) {
            mQuickTagRecordPendingIntent = getPendingIntent("com.android.soundrecorder.record.quicktag");
        }
        RemoteViews remoteViews = new RemoteViews(AppUtils.getPackageName(), R.layout.view_notification_record);
        remoteViews.setImageViewResource(R.id.notification_icon, getSmallIconRes());
        // The tag button is always clickable here; updateRecordNotificationTag overrides this when
        // tagging is disabled.
        remoteViews.setOnClickPendingIntent(R.id.notification_tag_button, mQuickTagRecordPendingIntent);
        suitableForAgingRecord(remoteViews);
        suitableForInkRecord(remoteViews);
        // Status and timer are plain text set once per call, so the timer only moves forward when
        // callers update again; states other than 1 are shown the same as paused.
        switch (state) {
            case RECORD_STATE_RECORDING:
                builder.setSmallIcon(getTwinkleSmallIconRes());
                if (mRecordLimitState == RECORDLIMIT_STATE_NORMAL) {
                    remoteViews.setTextViewText(R.id.record_status, AppUtils.getString(R.string.recording));
                }
                HwLog.info(TAG, "RemoteViews.setChronometer --> recording");
                remoteViews.setTextViewText(R.id.chronometer, TimeUtils.secToTime(runningTime));
                break;
            case RECORD_STATE_PAUSED:
                builder.setSmallIcon(getSmallIconRes());
                if (mRecordLimitState == RECORDLIMIT_STATE_NORMAL) {
                    remoteViews.setTextViewText(R.id.record_status, AppUtils.getString(R.string.pausing));
                }
                remoteViews.setTextViewText(R.id.chronometer, TimeUtils.secToTime(runningTime));
                break;
            default:
                builder.setSmallIcon(getSmallIconRes());
                if (mRecordLimitState == RECORDLIMIT_STATE_NORMAL) {
                    remoteViews.setTextViewText(R.id.record_status, AppUtils.getString(R.string.pausing));
                }
                remoteViews.setTextViewText(R.id.chronometer, TimeUtils.secToTime(runningTime));
                break;
        }
        // Warning codes 4, 6 and 8 replace the status text with the matching warning. A recording
        // from another app skips this override, and because the normal-state branch above did not
        // run either, it then keeps no status text.
        if (!mIsRecordFromOtherApp && (mRecordLimitState == RECORDLIMIT_STATE_STORAGE_WARN
                || mRecordLimitState == RECORDLIMIT_STATE_BATTERY_WARN
                || mRecordLimitState == RECORDLIMIT_STATE_BATTERY_WARN_STORAGE_WARN)) {
            HwLog.info(TAG, "initRecordRemoteViews. mRecordLimitState = " + mRecordLimitState);
            remoteViews.setTextViewText(R.id.record_status, getRecordLimitText(mRecordLimitState));
        }
        return remoteViews;
    }

    /**
     * Sets black text on ink-screen devices; does nothing when there is no application context.
     */
    private void suitableForInkRecord(RemoteViews remoteViews) {
        if (SoundRecordApplication.getAppContext() == null) {
            return;
        }
        if (InkDeviceUtils.isInkScreenDevice()) {
            remoteViews.setTextColor(R.id.app_name, InkDeviceUtils.COLOR_BLACK_FOR_INK);
            remoteViews.setTextColor(R.id.chronometer, InkDeviceUtils.COLOR_BLACK_FOR_INK);
            remoteViews.setTextColor(R.id.record_status, InkDeviceUtils.COLOR_BLACK_FOR_INK);
        }
    }

    /**
     * Same as suitableForInkRecord, applied to the play layout's text views.
     */
    private void suitableForInkPlay(RemoteViews remoteViews) {
        if (SoundRecordApplication.getAppContext() == null) {
            return;
        }
        if (InkDeviceUtils.isInkScreenDevice()) {
            remoteViews.setTextColor(R.id.app_name, InkDeviceUtils.COLOR_BLACK_FOR_INK);
            remoteViews.setTextColor(R.id.file_name, InkDeviceUtils.COLOR_BLACK_FOR_INK);
            remoteViews.setTextColor(R.id.play_status, InkDeviceUtils.COLOR_BLACK_FOR_INK);
        }
    }

    /**
     * In the largest scale mode, sets fixed pixel text sizes from dimension resources; it returns
     * with no change if the app or its resources are unavailable.
     */
    private void suitableForAgingRecord(RemoteViews remoteViews) {
        if (AdaptAgingUtils.getScaleMode() == AdaptAgingUtils.ScaleMode.SUPER_LARGE_MODE_3) {
            SoundRecordApplication app = AppUtils.getApp();
            if (app == null) {
                return;
            }
            Resources resources = app.getResources();
            if (resources == null) {
                return;
            }
            remoteViews.setTextViewTextSize(R.id.app_name, TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelSize(R.dimen.dp_24));
            remoteViews.setTextViewTextSize(R.id.record_status, TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelSize(R.dimen.dp_28));
            remoteViews.setTextViewTextSize(R.id.chronometer, TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelSize(R.dimen.dp_28));
        }
    }

    /**
     * Play-layout counterpart of suitableForAgingRecord.
     */
    private void suitableForAgingPlay(RemoteViews remoteViews) {
        if (AdaptAgingUtils.getScaleMode() == AdaptAgingUtils.ScaleMode.SUPER_LARGE_MODE_3) {
            SoundRecordApplication app = AppUtils.getApp();
            if (app == null) {
                return;
            }
            Resources resources = app.getResources();
            if (resources == null) {
                return;
            }
            remoteViews.setTextViewTextSize(R.id.app_name, TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelSize(R.dimen.dp_24));
            remoteViews.setTextViewTextSize(R.id.file_name, TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelSize(R.dimen.dp_28));
            remoteViews.setTextViewTextSize(R.id.play_status, TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelSize(R.dimen.dp_28));
        }
    }

    /**
     * Maps a limit code to its user-facing text; the normal code 10 and unknown codes give an
     * empty string.
     */
    private String getRecordLimitText(int recordLimitState) {
        String limitText;
        switch (recordLimitState) {
            case RECORDLIMIT_STATE_BATTERY_WARN_STORAGE_WARN:
                limitText = AppUtils.getString(R.string.battery_warn_disk_warn);
                break;
            case RECORDLIMIT_STATE_BATTERY_SHORT_DISK_SHORT:
                limitText = AppUtils.getString(R.string.battery_short_disk_short);
                break;
            case RECORDLIMIT_STATE_BATTERY_WARN:
                limitText = AppUtils.getString(R.string.battery_warn_only);
                break;
            case RECORDLIMIT_STATE_BATTERY_SHORT:
                limitText = AppUtils.getString(R.string.battery_short_only);
                break;
            case RECORDLIMIT_STATE_STORAGE_WARN:
                limitText = AppUtils.getString(R.string.disk_warn_only);
                break;
            case RECORDLIMIT_STATE_STORAGE_SHORT:
                limitText = AppUtils.getString(R.string.disk_short_only);
                break;
            default:
                limitText = "";
                break;
        }
        return limitText;
    }

    /**
     * Removes the recording notification along with the service's foreground state. It also resets
     * the builder, the other-app flag and the limit state, so the next recording starts at normal;
     * cached PendingIntents are kept.
     */
    public void cancelRecordNotification(Service service) {
        if (service == null) {
            return;
        }
        HwLog.info(TAG, "cancelRecordNotification");
        service.stopForeground(true);
        mRecordNotifyBuilder = null;
        mIsRecordFromOtherApp = false;
        mRecordLimitState = RECORDLIMIT_STATE_NORMAL;
    }

    public void cancelRecordLimitNotification() {
        cancelNotificationBy(TYPE_RECORDLIMIT_NOTIFICATION);
    }

    /**
     * Read again by updateRecordNotification and initRecordRemoteViews on every call.
     */
    public void setRecordFromOtherApp(boolean isRecordFromOtherApp) {
        mIsRecordFromOtherApp = isRecordFromOtherApp;
    }

    /**
     * Builds or refreshes the playback notification for fileName and attaches it to the service
     * under id 2; nothing is posted for playback from another app or for a null or empty file
     * name.
     */
    public void updatePlayNotification(Service service, String fileName, int state) {
        if (mIsPlayFromOtherApp) {
            return;
        }
        if (service == null || TextUtils.isEmpty(fileName)) {
            return;
        }
        HwLog.info(TAG, "updatePlayNotification. state = " + state);
        // This intent opens the recording list in a new task. PendingIntent.getActivity returns
        // the existing PendingIntent for an equal intent and the same request code, so building it
        // on each call adds none, and it is attached only when the builder is first made.
        Intent intent = new Intent("com.android.soundrecorder.speech.action.notification");
        intent.setClassName(AppUtils.getPackageName(), "com.android.soundrecorder.RecordListActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(AppUtils.getApp(), 0, intent, 0);
        if (mPlayNotifyBuilder == null) {
            mPlayNotifyBuilder = new Notification.Builder(AppUtils.getApp(), NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(getSmallIconRes())
                    .setShowWhen(false)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent);
            setNotificationShowImmediateForS(mPlayNotifyBuilder);
        }
        RemoteViews remoteViews = initPlayRemoteViews(fileName, state);
        mPlayNotifyBuilder.setCustomContentView(remoteViews);
        Notification notification = mPlayNotifyBuilder.build();
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // Same extras replacement as in the recording notification, with the file name as the
        // middle text.
        notification.extras = getOngoingPlayingBundle(fileName, state);
        service.startForeground(TYPE_PLAY_NOTIFICATION, notification);
    }

    /**
     * Like getOngoingRecordingBundle, but with normal-size middle text; state 1 is labelled
     * playing and any other state pausing.
     */
    private Bundle getOngoingPlayingBundle(String fileName, int state) {
        OngoingTemplate ongoingTemplate = new OngoingTemplate();
        Icon icon = Icon.createWithResource(AppUtils.getApp(), R.mipmap.ic_recorder_bali_outside);
        ongoingTemplate.setTemplateIcon(icon);
        ongoingTemplate.setMidContentBigSize(false);
        ongoingTemplate.setMidContent(fileName);
        ongoingTemplate.setBottomContent(state == RECORD_STATE_RECORDING
                ? AppUtils.getString(R.string.playing) : AppUtils.getString(R.string.pausing));
        String json = toJson(ongoingTemplate);
        Bundle bundle = new Bundle();
        bundle.putString("res_id", json);
        bundle.putInt("notification_index", 2);
        return bundle;
    }

    /**
     * From Android S on, asks the builder to show its foreground-service notification without
     * delay. The method is looked up by reflection, so a builder that lacks it only causes a log
     * entry, and every failure is logged rather than thrown.
     */
    private static void setNotificationShowImmediateForS(Notification.Builder builder) {
        if (!AppUtils.isAtLeastS()) {
            return;
        }
        // getClass returns the runtime class, so the lookup also finds the public method on a
        // subclass of Notification.Builder.
        Class<Notification.Builder> builderClass = (Class<Notification.Builder>) builder.getClass();
        try {
            HwLog.info(TAG, "setForegroundServiceBehavior start");
            Method method = builderClass.getMethod("setForegroundServiceBehavior", int.class);
            // 1 is FOREGROUND_SERVICE_IMMEDIATE
            method.invoke(builder, 1);
            HwLog.info(TAG, "setForegroundServiceBehavior success");
        } catch (NoSuchMethodException e) {
            HwLog.info(TAG, "no such method");
        } catch (SecurityException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            HwLog.info(TAG, "something Error in setNotificationShowImmediateForS");
        }
    }

    /**
     * Play counterpart of updateRecordNotificationTag that also toggles the button's enabled state
     * through setEnabled; it returns unless the builder exists and the state is 1 or 2.
     */
    public void updatePlayNotificationTag(Service service, String fileName,
                                          int state, boolean isEnabled) {
        if (service == null || TextUtils.isEmpty(fileName)) {
            return;
        }
        if (mPlayNotifyBuilder == null) {
            return;
        }
        HwLog.info(TAG, "updatePlayNotificationTag. state = " + state
                + "tagEnable = " + isEnabled);
        if (state != RECORD_STATE_RECORDING && state != RECORD_STATE_PAUSED) {
            return;
        }
        RemoteViews remoteViews = initPlayRemoteViews(fileName, state);
        remoteViews.setImageViewResource(R.id.notification_tag_button, isEnabled
                ? R.drawable.ic_notification_tag : R.drawable.ic_menu_tag_press);
        remoteViews.setOnClickPendingIntent(R.id.notification_tag_button,
                isEnabled ? mQuickTagPlayPendingIntent : null);
        remoteViews.setBoolean(R.id.notification_tag_button, "setEnabled", isEnabled);
        mPlayNotifyBuilder.setCustomContentView(remoteViews);
        service.startForeground(TYPE_PLAY_NOTIFICATION, mPlayNotifyBuilder.build());
    }

    /**
     * Creates each play broadcast intent once; later calls reuse the cached ones.
     */
    private void initPlayPendingIntent() {
        if (mPausePlayPendingIntent == null) {
            mPausePlayPendingIntent = getPendingIntent(ACTION_PAUSE_PLAY);
        }
        if (mResumePlayPendingIntent == null) {
            mResumePlayPendingIntent = getPendingIntent(ACTION_RESUMEPLAY_PLAY);
        }
        if (mQuickTagPlayPendingIntent == null) {
            mQuickTagPlayPendingIntent = getPendingIntent("com.android.soundrecorder.playback.quicktag");
        }
        if (mClosePlayPendingIntent == null) {
            mClosePlayPendingIntent = getPendingIntent(ACTION_CLOSE_NOTIFICATION_PLAY);
        }
    }

    /**
     * Builds a broadcast PendingIntent restricted to this app's package. All of them share request
     * code 0, yet each action yields a distinct PendingIntent, because the action is part of
     * intent equality.
     */
    private PendingIntent getPendingIntent(String intentName) {
        Intent intent = new Intent();
        intent.setPackage(AppUtils.getPackageName());
        intent.setAction(intentName);
        return PendingIntent.getBroadcast(AppUtils.getApp(), 0, intent, 0);
    }

    /**
     * Builds a fresh play layout for fileName, wiring the close and tag buttons and then the play
     * button for the state.
     */
    private RemoteViews initPlayRemoteViews(String fileName, int state) {
        initPlayPendingIntent();
        RemoteViews remoteViews = new RemoteViews(AppUtils.getPackageName(), R.layout.view_notification_play);
        remoteViews.setTextViewText(R.id.file_name, fileName);
        remoteViews.setImageViewResource(R.id.notification_icon, getSmallIconRes());
        remoteViews.setOnClickPendingIntent(R.id.notification_delete_button, mClosePlayPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.notification_tag_button, mQuickTagPlayPendingIntent);
        suitableForAgingPlay(remoteViews);
        suitableForInkPlay(remoteViews);
        // State 1 shows a pause button that sends the pause broadcast, and state 2 shows a play
        // button that sends resume; other states leave the button and the status as the layout
        // defines them.
        switch (state) {
            case RECORD_STATE_RECORDING:
                remoteViews.setOnClickPendingIntent(R.id.notification_play_button, mPausePlayPendingIntent);
                remoteViews.setImageViewResource(R.id.notification_play_button, R.drawable.ic_notification_pause);
                remoteViews.setContentDescription(R.id.notification_play_button,
                        AppUtils.getString(R.string.record_pause_btn));
                remoteViews.setTextViewText(R.id.play_status, AppUtils.getString(R.string.playing));
                break;
            case RECORD_STATE_PAUSED:
                remoteViews.setOnClickPendingIntent(R.id.notification_play_button, mResumePlayPendingIntent);
                remoteViews.setImageViewResource(R.id.notification_play_button, R.drawable.ic_notification_play);
                remoteViews.setContentDescription(R.id.notification_play_button,
                        AppUtils.getString(R.string.visual_play));
                remoteViews.setTextViewText(R.id.play_status, AppUtils.getString(R.string.pausing));
                break;
            default:
                break;
        }
        return remoteViews;
    }

    /**
     * Removes the foreground notification from the service and forgets the builder and the
     * other-app flag; cached PendingIntents stay.
     */
    public void cancelPlayNotification(Service service) {
        if (service == null) {
            return;
        }
        HwLog.info(TAG, "cancelPlayNotification");
        service.stopForeground(true);
        mPlayNotifyBuilder = null;
        mIsPlayFromOtherApp = false;
    }

    /**
     * Removes the service's foreground notification and posts a new play notification, and does
     * nothing for states other than 1 and 2. The service must not be null, since stopForeground
     * runs before any check. If updatePlayNotification then returns early (playback from another
     * app or an empty name), the service is left with no notification.
     */
    public void repeatPlayNotification(Service service, String fileName, int state) {
        if (state != RECORD_STATE_RECORDING && state != RECORD_STATE_PAUSED) {
            return;
        }
        HwLog.info(TAG, "repeatPlayNotification");
        service.stopForeground(true);
        updatePlayNotification(service, fileName, state);
    }

    public void setPlayFromOtherApp(boolean isPlayFromOtherApp) {
        mIsPlayFromOtherApp = isPlayFromOtherApp;
    }

    /**
     * Cancels id 3 and resets the conversion builder and the progress to their start values.
     */
    public void cancelSpeechNotification() {
        HwLog.info(TAG, "cancelSpeechNotification");
        cancelNotificationBy(TYPE_SPEECH_NOTIFICATION);
        mConversionNotifyBuilder = null;
        mLastProgress = DEFAULT_PROGRESS;
    }

    /**
     * Posts a dismissible notification under id 5, showing its post time and built from the
     * outside-record strings and tick icon. Tapping it opens the recorder activity and removes it,
     * and posting again replaces the earlier one.
     */
    public void showStopRecordingNotification() {
        HwLog.info(TAG, "showStopRecordingNotification");
        Intent intent = new Intent();
        intent.setClassName(AppUtils.getPackageName(), "com.android.soundrecorder.SoundRecorder");
        PendingIntent pendingIntent = PendingIntent.getActivity(AppUtils.getApp(), 0, intent, 0);
        Notification.Builder builder = new Notification.Builder(AppUtils.getApp(), NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(getSmallIconRes())
                .setTicker(AppUtils.getString(R.string.outside_record_file_tick_text))
                .setContentTitle(AppUtils.getString(R.string.outside_record_file_title))
                .setContentText(AppUtils.getString(R.string.outside_record_file_body))
                .setLargeIcon(Icon.createWithResource(AppUtils.getApp(), R.drawable.btn_outside_record_tick))
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        setNotificationShowImmediateForS(builder);
        notifyNotificationBy(TYPE_STOP_RECORD_NOTIFICATION, builder.build());
    }

    /**
     * Removes the notification posted by showStopRecordingNotification.
     */
    public void cancelOutsideNotification() {
        HwLog.info(TAG, "cancelOutsideNotification");
        cancelNotificationBy(TYPE_STOP_RECORD_NOTIFICATION);
    }
}
