/*
 * Client-side proxy to a remote speech service agent over binder, kept as one process-wide
 * instance. createAgent builds it once: the constructor adds caller info to the params, gets the
 * remote agent from the service util, links a death recipient and starts an audio thread. Events
 * from the service arrive on mInListener, which posts audio events to the audio thread and all
 * other events to the main thread, and both handlers pass them to the caller's listener.
 * sendMessage forwards messages while holding the class lock. destroy, binder death and a failed
 * constructor all end in realDestroy, which tears the agent down and clears the instance.
 */
package com.iflytek.business.speech;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

public class AIUIAgent {
    private static final String TAG = "AIUIAgent";
    /**
     * Binder callbacks run on a binder thread, so each event is handed to a handler instead of
     * calling the caller's listener directly.
     */
    private final IAIUIListener mInListener = new IAIUIListener.Stub() {
        public void onEvent(AIUIEventParcel eventParcel) throws RemoteException {
            if (AIUIConstant.EVENT_AUDIO == eventParcel.eventType) {
                // Audio events get their own thread, so their delivery does not wait behind work
                // on the main thread.
                mAudioThrowHandler.obtainMessage(MSG_AIUI_EVENT, eventParcel).sendToTarget();
                return;
            }
            mUiHandler.obtainMessage(MSG_AIUI_EVENT, eventParcel).sendToTarget();
        }
    };
    private IAIUIAgent mIAIUIAgent;
    private SpeechServiceUtil mSpeechServiceUtil;
    /**
     * volatile, so the unlocked first check in createAgent sees a fully constructed instance.
     */
    private static volatile AIUIAgent mInstance;
    private AIUIListener mOutListener;
    private Handler mAudioThrowHandler;
    private final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        // Runs when the service process dies. destroy takes the same class lock again, which is
        // allowed because Java monitors are reentrant.
        public void binderDied() {
            Logging.d(TAG, "binderDied");
            synchronized (AIUIAgent.class) {
                if (mInstance != null) {
                    mInstance.destroy();
                }
            }
        }
    };
    /**
     * Built in a field initializer, so it exists before the constructor creates the remote agent
     * that can call mInListener.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_AIUI_EVENT:
                    AIUIEvent event = (AIUIEvent) msg.obj;
                    // msg.obj is the AIUIEventParcel posted by mInListener, and because it extends
                    // AIUIEvent the cast holds.
                    mOutListener.onEvent(event);
                    break;
                default:
                    break;
            }
        }

    };
    private static final int MSG_AIUI_EVENT = 1;

    /**
     * Any failure, including a null remote agent, runs realDestroy and is rethrown, so createAgent
     * logs it and mInstance stays null.
     */
    private AIUIAgent(SpeechServiceUtil serviceUtil, Bundle params, AIUIListener listener)
            throws Throwable {
        Logging.d(TAG, "constructor | begin");
        mSpeechServiceUtil = serviceUtil;
        mOutListener = listener;

        try {
            // A null params is replaced so putCallerInfo always has a bundle to write into.
            if (null == params) {
                params = new Bundle();
            }

            mSpeechServiceUtil.putCallerInfo(params);

            mIAIUIAgent = mSpeechServiceUtil.createAIUIAgent(params, mInListener);

            if (mIAIUIAgent == null) {
                throw new Exception("mIAIUIAgent is null");
            }
            mIAIUIAgent.asBinder().linkToDeath(mDeathRecipient, 0);

            // There is one thread per agent, and realDestroy quits its looper.
            HandlerThread audioThrowThread = new HandlerThread("ClientAIUI:AudioThrowThread");
            audioThrowThread.start();
            mAudioThrowHandler = new Handler(audioThrowThread.getLooper()) {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        case MSG_AIUI_EVENT:
                            AIUIEvent event = (AIUIEvent) msg.obj;
                            mOutListener.onEvent(event);
                            break;
                        default:
                            break;
                    }
                }

            };
        } catch (Throwable e) {
            realDestroy();
            throw e;
        }

        Logging.d(TAG, "constructor | end");
    }

    /**
     * Returns null when listener is null or construction fails. Once an instance exists, later
     * calls return it and ignore their own arguments.
     */
    static AIUIAgent createAgent(SpeechServiceUtil serviceUtil, Bundle params,
            AIUIListener listener) {
        if (listener == null) {
            Logging.e(TAG, "createAgent | listener is null");
            return null;
        }

        // The unlocked check skips locking on the common path, and the locked check stops two
        // threads from both constructing an agent.
        if (mInstance == null) {
            synchronized (AIUIAgent.class) {
                if (mInstance == null) {
                    try {
                        mInstance = new AIUIAgent(serviceUtil, params, listener);
                    } catch (Throwable e) {
                        Logging.e(TAG, "constructor err", e);
                    }
                }
            }
        }

        return mInstance;
    }

    public void destroy() {
        Logging.d(TAG, "destroy | begin---package = " + mSpeechServiceUtil.getPackageName());

        synchronized (AIUIAgent.class) {
            // Only the current instance tears down, so a second destroy, or one on an agent
            // replaced by a newer instance, just logs and returns.
            if (mInstance != this) {
                Logging.w(TAG, "instance is null");
                return;
            }
            realDestroy();
        }

        Logging.d(TAG, "destroy | end");
    }

    public void sendMessage(AIUIMessage msg) {
        if (Logging.isLogEnable()) {
            Logging.d(TAG, "sendMessage | begin---package = " + mSpeechServiceUtil.getPackageName());
        }

        // Holding the class lock keeps destroy from running between the null check and the remote
        // call.
        synchronized (AIUIAgent.class) {
            if (msg == null) {
                Logging.e(TAG, "msg is null");
                return;
            }
            // This checks the singleton, not this object, so once destroy has run, messages are
            // dropped with a log.
            if (mInstance == null) {
                Logging.e(TAG, "instance is null");
                return;
            }
            try {
                // 设置参数时附带调用方信息
                if (AIUIConstant.CMD_SET_PARAMS == msg.msgType) {
                    if (msg.bundle == null) {
                        msg.bundle = new Bundle();
                    }
                    mSpeechServiceUtil.putCallerInfo(msg.bundle);
                }

                AIUIMessageParcel msgParcel = new AIUIMessageParcel(msg);
                mIAIUIAgent.sendMessage(mInListener, msgParcel);
            } catch (Throwable e) {
                // A failed send comes back as EVENT_ERROR with code 21004 and the exception
                // message under KEY_INFO. Passing it through mInListener delivers it on the main
                // thread, like any non-audio event.
                Logging.e(TAG, "", e);
                Bundle eventBundle = new Bundle();
                eventBundle.putString(AIUIConstant.KEY_INFO, e.getMessage());
                AIUIEventParcel eventParcel = new AIUIEventParcel(AIUIConstant.EVENT_ERROR,
                        21004, 0, eventBundle);
                try {
                    mInListener.onEvent(eventParcel);
                } catch (Throwable e1) {
                    Logging.e(TAG, "", e1);
                }
            }
        }

        if (Logging.isLogEnable()) {
            Logging.d(TAG, "sendMessage | end");
        }
    }

    /**
     * Also called from the constructor's catch block, where the handler or remote agent may still
     * be null, hence the null checks.
     */
    private void realDestroy() {
        if (mAudioThrowHandler != null) {
            mAudioThrowHandler.getLooper().quit();
        }
        if (mIAIUIAgent != null) {
            try {
                mIAIUIAgent.asBinder().unlinkToDeath(mDeathRecipient, 0);
                mIAIUIAgent.destroy(mInListener);
            } catch (Throwable e) {
                Logging.e(TAG, "", e);
            }
        }
        // Clearing the instance lets the next createAgent build a fresh agent.
        mInstance = null;
    }
}
