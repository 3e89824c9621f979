/*
 * Turns sound recorder user actions into numbered analytics events. Each public method fixes an
 * event id, in some cases choosing it from a boolean or int argument, and sometimes builds a short
 * brace-wrapped message string. It then hands both to the private reportEvent, which does all the
 * reporting. reportEvent logs the pair and, depending on the EMUI SDK level, sends it either
 * through HiViewEx as a HiEventEx with a shifted id or through Reporter.e unchanged. Some methods
 * send nothing for argument values they do not recognise. The only shared state is the constant
 * speed id table, so the methods need no call order.
 */
package com.huawei.soundrecorder.util;

import android.text.TextUtils;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.TimeUtils;
import com.huawei.android.app.HiEventEx;
import com.huawei.android.app.HiViewEx;
import com.huawei.android.os.BuildEx;
import com.huawei.bd.Reporter;

import java.util.Locale;

public final class HwReporter {
    /**
     * Event ids for the playback speed menu, indexed by the selected item's position: index 0
     * reports 295 and index 3 reports 298. reportPlaybackSpeed bounds-checks against this array's
     * length, so a new speed menu entry is only reported once an id is appended here.
     */
    private static final int[] SPEED_EVENT_IDS = {
            295,
            296,
            297,
            298
    };

    /**
     * Every event passes through here: the id and message are logged at debug level, then the SDK
     * level picks the reporting channel. The message may be empty, and callers with no payload use
     * the one-argument overload.
     */
    private static void reportEvent(int eventId, String eventMsg) {
        HwLog.debug("Reporter", "reportEvent. {eventID=" + eventId + ", eventMsg=" + eventMsg);
        // From SDK 25 on, an empty or null message yields a bare HiEventEx, while a non-empty one
        // is turned into an event by HiViewEx.byJson. For example, saveRecord's id 13 becomes
        // 990190013 and carries its DURATION payload.
        if (BuildEx.VERSION.EMUI_SDK_INT >= 25) {
            // HiView event ids are offset by the sound recorder module base
            HiEventEx event = TextUtils.isEmpty(eventMsg) ?
                    new HiEventEx(eventId + 990190000)
                    : HiViewEx.byJson(eventId + 990190000, eventMsg);
            // The application info from AppUtils.getApp() is attached to the event before it is
            // sent.
            HiViewEx.report(event.putAppInfo(AppUtils.getApp()));
        } else {
            // Older SDKs receive the unshifted id and the raw message string, including an empty
            // one.
            Reporter.e(AppUtils.getApp(), eventId, eventMsg);
        }
    }

    /**
     * Passes an empty message, so on the HiViewEx path the event is created without a payload.
     */
    private static void reportEvent(int eventId) {
        reportEvent(eventId, "");
    }

    public static void startRecord() {
        reportEvent(1);
    }

    public static void switchHandsetMode(boolean isEnabled) {
        // The payload encodes the flag as 1 for enabled and 0 for disabled; Locale.ENGLISH keeps
        // the digit ASCII whatever the device locale.
        reportEvent(4, String.format(Locale.ENGLISH, "{HEADSET_MODE:%d}", isEnabled ? 1 : 0));
    }

    public static void recordItemClicked() {
        reportEvent(5);
    }

    public static void reportAddRecording() {
        reportEvent(6);
    }

    public static void reportPlaySingleAudio() {
        reportEvent(8);
    }

    public static void pauseRecord() {
        reportEvent(11);
    }

    public static void resumeRecord() {
        reportEvent(12);
    }

    public static void saveRecord(long duration) {
        // The duration is rendered by TimeUtils.secToTime and quoted, so the payload is an object
        // with one string field named DURATION.
        reportEvent(13,
                String.format(Locale.ENGLISH, "{\"DURATION\":\"%s\"}", TimeUtils.secToTime(duration)));
    }

    public static void editRecordName() {
        reportEvent(15);
    }

    public static void saveRecordAfterRename() {
        reportEvent(16);
    }

    public static void startPlaybackFromList(boolean needScroll) {
        // True reports 18 and false reports 21; the pause variant below uses 19 and 22 for the
        // same flag.
        reportEvent(needScroll ? 18 : 21);
    }

    public static void pausePlaybackFromList(boolean needScroll) {
        reportEvent(needScroll ? 19 : 22);
    }

    public static void seekPlaybackPositionFromSeekBar(boolean isReport) {
        // A true flag reports 20 and a false one reports 31, so both outcomes are counted under
        // different ids.
        reportEvent(isReport ? 20 : 31);
    }

    public static void recordListLongClicked() {
        reportEvent(23);
    }

    public static void recordClickedInSelectionMode() {
        reportEvent(24);
    }

    public static void shareRecordFromRecordList() {
        reportEvent(26);
    }

    public static void setRingtoneFromRecordList() {
        reportEvent(27);
    }

    public static void deleteRecordFromRecordList() {
        reportEvent(28);
    }

    public static void renameRecordFromRecordList() {
        reportEvent(29);
    }

    public static void selectAllRecordsFromRecordList() {
        reportEvent(30);
    }

    public static void editClicked() {
        reportEvent(250);
    }

    public static void capturePictureClicked() {
        reportEvent(34);
    }

    public static void recaptureClicked() {
        reportEvent(37);
    }

    public static void showImageClicked() {
        reportEvent(38);
    }

    public static void deleteImageClicked() {
        reportEvent(39);
    }

    public static void showPictureOperations() {
        reportEvent(36);
    }

    public static void directionView() {
        reportEvent(51);
    }

    public static void visualView() {
        reportEvent(101);
    }

    public static void showBigPicture() {
        reportEvent(55);
    }

    public static void startPlayback() {
        reportEvent(107);
    }

    public static void pausePlayback() {
        reportEvent(108);
    }

    public static void startRecordFromLockScreen() {
        reportEvent(62);
    }

    public static void addTagFromRecording() {
        reportEvent(77);
    }

    public static void addTagFromPlayback() {
        reportEvent(78);
    }

    public static void globalCorrection() {
        reportEvent(86);
    }

    public static void shareSpeechContent(boolean isVisual) {
        reportEvent(isVisual ? 103 : 101);
    }

    public static void shareFromMenu() {
        reportEvent(105);
    }

    public static void recordScene(boolean isHiRecord) {
        reportEvent(isHiRecord ? 111 : 110);
    }

    public static void addTagFromRecordNotification() {
        // Unlike the playback notification variants, which take the lock state as an argument,
        // this one reads it at call time from AppUtils.inKeyguardRestrictedInputMode and sends it
        // as a KEYGUARD payload.
        reportEvent(112,
                AppUtils.inKeyguardRestrictedInputMode()
                        ? "{KEYGUARD:Locked}" : "{KEYGUARD:UnLocked}");
    }

    public static void addTagFromPlaybackNotification(boolean isKeyguard) {
        reportEvent(113,
                isKeyguard ? "{KEYGUARD:Locked}" : "{KEYGUARD:UnLocked}");
    }

    public static void reportHighDefinitionWhenSaved(boolean isHiRecord) {
        // The payload names the scene as high-definition-record when isHiRecord is true and music
        // otherwise; recordScene reports the same flag as 111 or 110.
        reportEvent(114, String.format(Locale.ENGLISH, "{RECORD_SCENE:%s}",
                isHiRecord ? "high-definition-record" : "music"));
    }

    public static void pausePlaybackFromLockScreen(boolean isKeyguard) {
        reportEvent(115,
                isKeyguard ? "{KEYGUARD:Locked}" : "{KEYGUARD:UnLocked}");
    }

    public static void startPlaybackFromLockScreen(boolean isKeyguard) {
        reportEvent(116,
                isKeyguard ? "{KEYGUARD:Locked}" : "{KEYGUARD:UnLocked}");
    }

    /**
     * Report when the speaker state is changed in playback interface.
     */
    public static void speakerState(boolean isEnabled) {
        // Enabled reports 252 and disabled reports 253.
        reportEvent(isEnabled ? 252 : 253);
    }

    /**
     * Report when the mute skip button is clicked in play back interface.
     */
    public static void skipMuteSections() {
        reportEvent(254);
    }

    public static void enterEditMode() {
        reportEvent(255);
    }

    public static void deleteTag() {
        reportEvent(258);
    }

    /**
     * Report about renaming tag.
     *
     * @param scene rename scene, one of 0, 1 or 2.
     */
    public static void renameTag(int scene) {
        // Scene ids are not consecutive: 0 reports 259, 1 reports 314 and 2 reports 283. Any other
        // value is only logged as a warning, and no event is sent.
        switch (scene) {
            case 0:
                reportEvent(259);
                break;
            case 1:
                reportEvent(314);
                break;
            case 2:
                reportEvent(283);
                break;
            default:
                HwLog.warn("Reporter", "renameTag: unknown scene " + scene);
                break;
        }
    }

    /**
     * Report about tag renamed.
     *
     * @param scene rename scene, one of 0, 1 or 2.
     */
    public static void renameTagFinished(int scene) {
        // Follows the same scene numbering as renameTag: 0 reports 260, 1 reports 315 and 2
        // reports 311. Unknown scenes are logged and dropped.
        switch (scene) {
            case 0:
                reportEvent(260);
                break;
            case 1:
                reportEvent(315);
                break;
            case 2:
                reportEvent(311);
                break;
            default:
                HwLog.warn("Reporter", "renameTagFinished: unknown scene " + scene);
                break;
        }
    }

    public static void sortRecordList() {
        reportEvent(261);
    }

    public static void reportSortType(int optionType) {
        // Unlike renameTag, no value is dropped here: option 1 reports 263, option 2 reports 264,
        // and 0, negatives or any other value fall through to 262.
        switch (optionType) {
            case 1:
                reportEvent(263);
                break;
            case 2:
                reportEvent(264);
                break;
            default:
                reportEvent(262);
                break;
        }
    }

    public static void enterAboutPage() {
        reportEvent(265);
    }

    public static void searchRecord() {
        reportEvent(266);
    }

    public static void startPlaybackFromSearch() {
        reportEvent(267);
    }

    public static void searchTextCleared() {
        reportEvent(268);
    }

    public static void searchResultEmpty() {
        reportEvent(269);
    }

    public static void swipedOpen() {
        reportEvent(270);
    }

    public static void shareFromDrawerButton() {
        reportEvent(271);
    }

    public static void renameFromDrawerButton() {
        reportEvent(272);
    }

    public static void renameConfirmed(boolean isSuccess) {
        // Success reports 273 and failure reports 274.
        reportEvent(isSuccess ? 273 : 274);
    }

    public static void deleteFromDrawerButton() {
        reportEvent(275);
    }

    public static void deleteConfirmed(boolean isSuccess) {
        // The order is the reverse of renameConfirmed: success reports 277 and failure reports
        // 276.
        reportEvent(isSuccess ? 277 : 276);
    }

    /**
     * Report about setting ring by card id
     *
     * @param cardId sim slot id, 0 or 1
     */
    public static void reportSetRingBySimId(int cardId) {
        HwLog.debug("Reporter", "reportSetRingBySimId");
        // Slot 0 reports 278 and slot 1 reports 279. Any other id is logged at debug level only
        // and nothing is reported, whereas the playback-screen variant logs a warning.
        if (cardId == 0) {
            reportEvent(278);
        } else if (cardId == 1) {
            reportEvent(279);
        } else {
            HwLog.debug("Reporter", "reportSetRingBySimId: unknown id " + cardId);
        }
    }

    public static void showRecordDetail() {
        reportEvent(280);
    }

    public static void startHandlerMoved() {
        reportEvent(281);
    }

    public static void endHandlerMoved() {
        reportEvent(282);
    }

    public static void startPlaybackFromEditMode() {
        reportEvent(284);
    }

    public static void pausePlaybackFromEditMode() {
        reportEvent(285);
    }

    public static void cutRecord() {
        reportEvent(286);
    }

    public static void saveSelectedCutSection() {
        reportEvent(287);
    }

    public static void deleteSelectedCutSection() {
        reportEvent(288);
    }

    public static void scaleUpWaveform() {
        reportEvent(289);
    }

    public static void scaleDownWaveform() {
        reportEvent(290);
    }

    public static void saveCutoutRecord() {
        reportEvent(291);
    }

    public static void cancelCutoutRecord() {
        reportEvent(292);
    }

    public static void abandonCutoutRecord() {
        reportEvent(293);
    }

    public static void saveCutoutRecordFromCancelDialog() {
        reportEvent(294);
    }

    /**
     * Report about setting playback speed
     *
     * @param speedMenuItemIndex index of the selected speed menu item
     */
    public static void reportPlaybackSpeed(int speedMenuItemIndex) {
        // Negative or too-large indexes are logged and dropped before the array lookup, so no
        // ArrayIndexOutOfBoundsException escapes. For example, index 4 against the four-entry
        // table is rejected.
        if (speedMenuItemIndex < 0 || speedMenuItemIndex >= SPEED_EVENT_IDS.length) {
            HwLog.warn("Reporter", "reportPlaybackSpeed: illegal speed index " + speedMenuItemIndex);
            return;
        }
        reportEvent(SPEED_EVENT_IDS[speedMenuItemIndex]);
    }

    public static void setRingtoneFromPlayback() {
        reportEvent(299);
    }

    /**
     * Report about setting ring by card id from playback interface
     *
     * @param cardId sim slot id, 0 or 1
     */
    public static void reportSetRingBySimIdAtVisualUi(int cardId) {
        // Slot 0 reports 300 and slot 1 reports 301; other ids only produce a warning.
        if (cardId == 0) {
            reportEvent(300);
        } else if (cardId == 1) {
            reportEvent(301);
        } else {
            HwLog.warn("Reporter", "reportSetRingBySimIdAtVisualUi: unknown id " + cardId);
        }
    }

    public static void renameRecordFromPlayback() {
        reportEvent(302);
    }

    public static void renameRecordConfirmedFromPlayback() {
        reportEvent(303);
    }

    public static void deleteRecordFromPlayback() {
        reportEvent(304);
    }

    public static void deleteRecordConfirmedFromPlayback() {
        reportEvent(305);
    }

    public static void showRecordDetailsFromPlayback() {
        reportEvent(306);
    }

    /**
     * Report about cancelling playback notification.
     *
     * @param isScreenLocked whether is screen locked.
     */
    public static void cancelPlaybackNotification(boolean isScreenLocked) {
        // Sends the lock state as a KEYGUARD payload, using the same Locked or UnLocked strings as
        // the lock screen playback methods.
        reportEvent(307,
                isScreenLocked ? "{KEYGUARD:Locked}" : "{KEYGUARD:UnLocked}");
    }

    public static void tagSeekButtonClicked(boolean isNext) {
        // Next reports 309 and previous reports 308.
        reportEvent(isNext ? 309 : 308);
    }

    public static void moveWaveformAndSeek() {
        reportEvent(310);
    }

    public static void startRecordFromShortcut() {
        reportEvent(312);
    }

    public static void stopRecordFromShortcut() {
        reportEvent(313);
    }

    public static void enterRecordListFromShortcut() {
        reportEvent(316);
    }

    public static void translateFileFromDrawerButton() {
        reportEvent(333);
    }

    public static void translateFileFromSplitMenu() {
        reportEvent(334);
    }

    /**
     * report when click the call record entrance
     */
    public static void reportCallRecordEntranceClicked() {
        reportEvent(332);
    }
}
