/*
 * Stand-in for com.iflytek.business.speech.SpeechServiceUtil of the iFlytek speech client SDK (not
 * in the tree), the client of the iFlytek speech-recognition service app. That engine is not here:
 * nothing is bound, the init listener is told onSpeechUninit() (on the main thread), so no
 * recognition starts; the other calls do nothing and createAIUIAgent gives null.
 */
package com.iflytek.business.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class SpeechServiceUtil {
    private final Context mContext;

    public interface ISpeechInitListener {
        void onSpeechInit(int errorCode);

        void onSpeechUninit();
    }

    public SpeechServiceUtil(Context context, ISpeechInitListener listener, Intent params) {
        mContext = context;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onSpeechUninit);
        }
    }

    public void initRecognitionEngine(RecognitionListener listener, Intent params) {
    }

    public void startRecognize(Intent params) {
    }

    public void stopRecognize() {
    }

    public void endRecognize() {
    }

    public void writeAudio(byte[] data, int offset, int length) {
    }

    /** Adds the caller's app id, key, user id and package details (PackageUtils keys). */
    public void putCallerInfo(Bundle bundle) {
        if (bundle == null || mContext == null) {
            return;
        }
        PackageUtils utils = PackageUtils.getInstance(mContext);
        bundle.putString(PackageUtils.KEY_CALLER_APPID, utils.getAppid());
        bundle.putString(PackageUtils.KEY_CALLER_APP_KEY, utils.getAppKey());
        bundle.putString(PackageUtils.KEY_CALLER_USRID, utils.getUsrid());
        for (String key : new String[] {PackageUtils.KEY_CALLER_NAME, PackageUtils.KEY_CALLER_PKG_NAME,
                PackageUtils.KEY_CALLER_VER_NAME, PackageUtils.KEY_CALLER_VER_CODE}) {
            bundle.putString(key, utils.getCallerInfo(key));
        }
    }

    public IAIUIAgent createAIUIAgent(Bundle params, IAIUIListener listener) {
        return null;
    }

    public String getPackageName() {
        return mContext == null ? null : mContext.getPackageName();
    }
}
