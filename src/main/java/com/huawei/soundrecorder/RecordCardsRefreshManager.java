/*
 * Pushes recording state and tag events to a card service in another package through the
 * IRefreshCardService binder. connect binds to a fixed component. The ServiceConnection callbacks
 * set and clear the shared service field and the connected flag. Each push method returns without
 * sending while that field is null. refreshCards sends the state, time and file name,
 * postbackTagInfo sends a tag and remembers its session time, and onTagDelete forwards a deletion
 * only for that remembered tag.
 */
package com.huawei.soundrecorder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.visual.MultiTag;
import com.android.soundrecorder.visual.TextTag;
import com.huawei.ohos.localability.AbilityUtils;
import com.huawei.ohos.soundrecorder.IRefreshCardService;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务卡片刷新管理器
 */
public class RecordCardsRefreshManager {
    /**
     * Set to true only by onServiceConnected and set back to false on disconnection; while it is
     * true, connect returns at once.
     */
    private final AtomicBoolean isConnected = new AtomicBoolean();

    private IRefreshCardService mRefreshCardsService;

    /**
     * Session start time of the last tag that postbackTagInfo tried to send; zero until then.
     */
    private long mLastTagSession;

    private RecordCardsRefreshManager() {
        mLastTagSession = 0;
    }

    public static synchronized RecordCardsRefreshManager getInstance() {
        //单例模式
        return SingletonHolder.INSTANCE;
    }

    /**
     * 刷新卡片
     *
     * @param context 上下文
     * @param stateOfAbility 状态码
     * @param timeOfAbility 录音时间
     * @param fileName 文件名称
     */
    public void refreshCards(Context context, int stateOfAbility, long timeOfAbility, String fileName) {
        HwLog.info("RecordCardsRefreshManager",
                "refreshCards " + stateOfAbility + " " + timeOfAbility + " " + fileName);
        // The service field is set only in onServiceConnected, so until that callback has run this
        // call logs and returns without sending.
        if (context != null) { connect(context); }
        if (mRefreshCardsService == null) {
            HwLog.info("RecordCardsRefreshManager", "refreshCards service is null");
            return;
        }
        // For example, state 1, time 5000 and name a.m4a produce an object with RECORD_STATE 1,
        // RECORD_TIME 5000 and fileName a.m4a.
        JSONObject cardsJson = new JSONObject();
        try {
            cardsJson.put("RECORD_STATE", stateOfAbility);
            cardsJson.put("RECORD_TIME", timeOfAbility);
            cardsJson.put("fileName", fileName);
            mRefreshCardsService.refreshCards(cardsJson.toString());
        } catch (JSONException e) {
            HwLog.error("RecordCardsRefreshManager", "refreshCards JSONException");
        } catch (RemoteException e) {
            HwLog.error("RecordCardsRefreshManager", "refreshCards RemoteException");
            // Dropping the connection clears the service field and the flag, so the next
            // refreshCards call binds again instead of reusing the failed binder.
            disconnected(context);
        }
    }

    /**
     * 设置标签后回传标签信息到卡片
     *
     * @param multiTag 服务标签类
     */
    public void postbackTagInfo(MultiTag multiTag) {
        HwLog.info("RecordCardsRefreshManager", "postBackTagInfo");
        if (multiTag == null) {
            HwLog.error("RecordCardsRefreshManager", "postBackTagInfo tag is null");
            return;
        }
        if (mRefreshCardsService == null) {
            HwLog.error("RecordCardsRefreshManager", "postBackTagInfo service is null");
            return;
        }
        TextTag textTag = multiTag.getTextTag();
        if (textTag == null) {
            HwLog.error("RecordCardsRefreshManager", "postBackTagInfo textTag is null");
            return;
        }
        String textTagName = textTag.getContent();
        if (TextUtils.isEmpty(textTagName)) {
            HwLog.error("RecordCardsRefreshManager", "postBackTagInfo tagName is empty");
            return;
        }
        // For tags of type 0, the content is inserted into the default-tag format string; tags of
        // other types are sent unchanged.
        if (multiTag.getTagType() == 0) {
            String tagPrefixFormat = AppUtils.getResources().getString(R.string.default_text_tag_new);
            textTagName = String.format(Locale.ROOT, tagPrefixFormat, textTagName);
        }
        JSONObject tagInfoJson = new JSONObject();
        try {
            tagInfoJson.put("tagName", textTagName);
            // The session time is stored before the remote call, so onTagDelete can match this tag
            // even if that call fails.
            mLastTagSession = multiTag.getStartInSession();
            tagInfoJson.put("tagSessionTime", mLastTagSession);
            mRefreshCardsService.postbackTagInfo(tagInfoJson.toString());
        } catch (JSONException e) {
            HwLog.error("RecordCardsRefreshManager", "postBackTagInfo JSONException");
        } catch (RemoteException e) {
            HwLog.error("RecordCardsRefreshManager", "postBackTagInfo RemoteException");
        }
    }

    /**
     * 删除服务卡片标签事件
     *
     * @param multiTag 服务标签类
     */
    public void onTagDelete(MultiTag multiTag) {
        if (multiTag == null) {
            HwLog.error("RecordCardsRefreshManager", "postBackTagInfo tag is null");
            return;
        }
        if (mRefreshCardsService == null) {
            HwLog.error("RecordCardsRefreshManager", "postBackTagInfo service is null");
            return;
        }
        // Only the most recently posted tag is removed from the card; deleting an older tag sends
        // nothing.
        if (multiTag.getStartInSession() != mLastTagSession) {
            return;
        }
        JSONObject tagInfoJson = new JSONObject();
        try {
            HwLog.info("RecordCardsRefreshManager", "onTagDelete " + mLastTagSession);
            tagInfoJson.put("tagSessionTime", mLastTagSession);
            mRefreshCardsService.deleteTagInfo(tagInfoJson.toString());
        } catch (JSONException e) {
            HwLog.error("RecordCardsRefreshManager", "onTagDelete JSONException");
        } catch (RemoteException e) {
            HwLog.error("RecordCardsRefreshManager", "onTagDelete RemoteException");
        }
    }

    /**
     * 与服务卡片连接
     *
     * @param context 上下文
     */
    public void connect(Context context) {
        HwLog.info("RecordCardsRefreshManager", "connect ...");
        // The guards run in order: already connected, binder already held, then missing context;
        // each only logs and returns.
        if (isConnected.get()) {
            HwLog.info("RecordCardsRefreshManager", "connectOhos: has connected");
            return;
        }
        if (mRefreshCardsService != null) {
            HwLog.info("RecordCardsRefreshManager", "connect fail: service is not null.");
            return;
        }
        if (context == null) {
            HwLog.error("RecordCardsRefreshManager", "connect fail: context is null.");
            return;
        }
        // Each failure to bind is logged and swallowed, which leaves the manager unconnected so
        // that a later call can try again.
        try {
            ComponentName targetAbility = new ComponentName("com.huawei.ohos.soundrecorder",
                    "com.huawei.ohos.soundrecorder.service.RefreshCardsService");
            AbilityUtils.connectAbility(context, new Intent().setComponent(targetAbility), recordServiceConnection);
        } catch (IllegalStateException e) {
            HwLog.error("RecordCardsRefreshManager",
                    "IllegalStateException: caller is wrong state, can't start ability.");
        } catch (SecurityException e) {
            HwLog.error("RecordCardsRefreshManager",
                    "SecurityException: ability can not be found, can't start ability.");
        } catch (IllegalArgumentException e) {
            HwLog.error("RecordCardsRefreshManager", "ability can't be found, can't connect ability");
        } catch (Exception e) {
            HwLog.error("RecordCardsRefreshManager", "can't connect ability");
        }
    }

    /**
     * 与服务卡片解除连接
     *
     * @param context 上下文
     */
    public void disconnected(Context context) {
        if (!isConnected.get()) {
            HwLog.warn("RecordCardsRefreshManager", "disconnected fail: is not connected");
            return;
        }
        // State is cleared before unbinding, so the manager counts as disconnected even if
        // disconnectAbility throws.
        mRefreshCardsService = null;
        isConnected.set(false);
        try {
            AbilityUtils.disconnectAbility(context, recordServiceConnection);
        } catch (IllegalArgumentException e) {
            HwLog.error("RecordCardsRefreshManager", "Service not registered.");
        } catch (Exception e) {
            HwLog.error("RecordCardsRefreshManager", "disconnect Card Ability exception.");
        }
    }

    private final ServiceConnection recordServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isConnected.set(true);
            // asInterface wraps the raw binder in the interface that every push method calls
            // through.
            mRefreshCardsService = IRefreshCardService.Stub.asInterface(service);
            HwLog.info("RecordCardsRefreshManager",
                    "onAbilityConnectDone service is null?"
                            + (mRefreshCardsService == null));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isConnected.set(false);
            mRefreshCardsService = null;
            HwLog.info("RecordCardsRefreshManager", "onAbilityDisconnectDone");
        }
    };

    /**
     * The JVM initializes this holder, and so creates the single instance, the first time
     * getInstance reads it.
     */
    private static class SingletonHolder {
        private static final RecordCardsRefreshManager INSTANCE = new RecordCardsRefreshManager();
    }
}
