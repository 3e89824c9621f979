/*
 * Static helpers that log a debug line and forward an analytics event to Reporter.e with the
 * application context. Each event is a numeric ID plus an optional text message. The specific
 * report methods pick a fixed ID and build the message, some as a small JSON-like string formatted
 * with an English locale. For ringtone setting, the chosen ID depends on which activity is on top
 * of the stack.
 */
package com.android.soundrecorder.util;

import android.app.Activity;
import android.content.Context;

import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.common.ActivityStacker;
import com.android.soundrecorder.visual.RecorderVisualActivity;
import com.huawei.bd.Reporter;

import java.util.Locale;

public class SoundRecorderReporter {
    public static void reportEvent(int eventID, String eventMsg) {
        Log.d("SoundRecorderReporter",
                "reportEvent. {eventID=" + eventID + ", eventMsg=" + eventMsg);
        Reporter.e(AppUtils.getApp(), eventID, eventMsg);
    }

    public static void reportEvent(int eventID) {
        // Sends an empty message for events that carry no payload.
        reportEvent(eventID, "");
    }

    /**
     * The context argument is ignored; the application context from AppUtils is used instead.
     */
    public static void reportEvent(Context context, int eventID, String eventMsg) {
        reportEvent(eventID, eventMsg);
    }

    public static void reportStartRecording() {
        Log.d("SoundRecorderReporter", "reportStartRecording");
        reportEvent(1);
    }

    public static void reportHeadset(boolean headsetUsed) {
        Log.d("SoundRecorderReporter", "reportHeadset");
        int headsetMode = headsetUsed ? 1 : 0;
        // Example: headsetUsed true yields {HEADSET_MODE:"1"}. Locale.ENGLISH keeps the digits
        // ASCII under any device locale.
        String eventMsg = String.format(Locale.ENGLISH, "{HEADSET_MODE:\"%d\"}", headsetMode);
        reportEvent(4, eventMsg);
    }

    public static void reportAddRecording() {
        Log.d("SoundRecorderReporter", "reportAddRecording");
        reportEvent(6);
    }

    public static void reportPlaySingleAudio() {
        Log.d("SoundRecorderReporter", "reportPlaySingleAudio");
        reportEvent(8);
    }

    public static void reportHighDefinitionWhenSaved(boolean isHighDefinition) {
        Log.d("SoundRecorderReporter", "reportHighDefinitionWhenSaved");
        // The two literals join to high-definition-record, so the message is
        // {RECORD_SCENE:high-definition-record} or {RECORD_SCENE:music}, with the value unquoted.
        String eventMsg = String.format(Locale.ENGLISH, "{RECORD_SCENE:%s}", isHighDefinition ? "high-definition"
                    + "-record" : "music");
        reportEvent(114, eventMsg);
    }

    public static void reportSetRingBySimId(int subId) {
        Log.d("SoundRecorderReporter", "reportSetRingBySimId");
        // Only subscription IDs 0 and 1 are reported, and only when the top activity is the list
        // or visual recorder screen; any other case sends nothing.
        Activity top = ActivityStacker.getInstance().getTop();
        if (top instanceof RecordListActivity) {
            if (subId == 0) {
                reportEvent(278);
            } else if (subId == 1) {
                reportEvent(279);
            }
        } else if (top instanceof RecorderVisualActivity) {
            if (subId == 0) {
                reportEvent(300);
            } else if (subId == 1) {
                reportEvent(301);
            }
        }
    }

    public static void reportSpeechThreadStart(long textLeng) {
        Log.d("SoundRecorderReporter", "reportSpeechThreadStart");
        // The length is sent as plain decimal text, so 120 becomes "120".
        String eventMsg = String.valueOf(textLeng);
        reportEvent(330, eventMsg);
    }

    public static void reportSpeechThreadEnd(int elapsedTime) {
        Log.d("SoundRecorderReporter", "reportSpeechThreadEnd");
        String eventMsg = String.valueOf(elapsedTime);
        reportEvent(331, eventMsg);
    }

}
