/*
 * Groups static helpers for the visual recording screen, covering rename checks, cut-file naming,
 * dialogs, toasts, the soft keyboard, the play button icon, the translate menu state, and calls
 * into the list and visual view models. Page 0 of the view pager is treated as the speech page,
 * and the pager helpers switch between page 0 and page 1 and toggle scrolling and the dot
 * indicator. The nested UiHandler, OnPlayPreparedListener and TagEventObserver each hold a
 * RecorderVisualFragment through a WeakReference and forward events to it. They do nothing once
 * that fragment has been collected. The class keeps no mutable state of its own, and its methods
 * work only on their arguments and on shared singletons such as PlayController and the recognize
 * helpers.
 */
package com.huawei.soundrecorder.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.RecorderExclusion;
import com.android.soundrecorder.common.RecordEditCommon;
import com.android.soundrecorder.common.ShareCommon;
import com.android.soundrecorder.common.observer.EventObserver;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileOperator;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.speech.widget.WaveformPlayAndEditorSurfaceView;
import com.android.soundrecorder.ui.ImageTextLinearLayout;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PhoneUtils;
import com.android.soundrecorder.util.RecordFragmentUtils;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ToastUtils;
import com.android.soundrecorder.visual.CustomViewPager;
import com.android.soundrecorder.visual.RecorderVisualFragment;
import com.android.soundrecorder.visual.SpeechFragment;
import com.android.soundrecorder.visual.VisualFragmentAdapter;
import com.huawei.animationkit.neumorphism.view.shadowbtn.ShadowImageView;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.StartParameter;
import com.huawei.soundrecorder.UiMode;
import com.huawei.soundrecorder.model.recognize.RecognizeHelper;
import com.huawei.soundrecorder.model.recognize.asr.RecognizeHelperAsr;
import com.huawei.soundrecorder.viewmodel.RecordListViewModel;
import com.huawei.soundrecorder.viewmodel.RecordVisualViewModel;
import com.huawei.soundrecorder.widget.taglist.views.TagListFragment;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;
import com.huawei.uikit.phone.hwdotspageindicator.widget.HwDotsPageIndicator;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * RecorderVisualHelper
 */
public class RecorderVisualHelper {
    private static final String TAG = "RecorderVisualHelper";

    /**
     * hide keyboard when user click translate menu button
     *
     * @param editText EditText
     */
    public static void myHideSoftInput(EditText editText) {
        // A null field only logs a warning, and the keyboard is left as it is.
        if (editText == null) {
            HwLog.warn(TAG, "myHideSoftInput --> editText is null");
            return;
        }
        InputMethodManager imm = AppUtils.getSystemService(InputMethodManager.class);
        // The keyboard is hidden only when the input method manager reports itself active, and it
        // uses the EditText's window token with no flags.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Check whether the EditText name input is legal,
     * did not conform to the display to the user illegal prompt, conform to the return true
     *
     * @param filePath       Old filePath
     * @param fileExtension  File extension
     * @param newName        Renames
     * @param fragmentActivity Contex
     * @return whether the EditText name input is legal
     */
    public static boolean checkName(final String filePath, final String fileExtension, final String newName,
            final FragmentActivity fragmentActivity) {
        // With no activity there is nothing to show a toast on, so the name is rejected without a
        // message.
        if (fragmentActivity == null) {
            HwLog.warn(TAG, "checkName --> activity is null");
            return false;
        }
        // The checks run in order: empty input, forbidden characters, then a name clash. The first
        // failure shows its own toast and returns false. fileExtension is only tested for
        // emptiness here.
        if (TextUtils.isEmpty(newName) || TextUtils.isEmpty(fileExtension)) {
            ToastUtils.showShort(fragmentActivity, R.string.msg_input_nothing);
            return false;
        } else {
            // The name must have at least one character and none of backslash, slash, colon,
            // asterisk, question mark, pipe, double quote, less-than or greater-than. For example,
            // "memo 1" passes and "a:b" fails.
            if (!newName.matches("[^\\\\/:*?|\"<>]+")) {
                ToastUtils.showShort(fragmentActivity, R.string.msg_invalid_symbols);
                return false;
            }
            // The target path is built from the old path and the new name by
            // RecorderUtils.getRenameFileName, and any existing file at that path counts as a
            // clash.
            if (new File(RecorderUtils.getRenameFileName(filePath, newName)).exists()) {
                ToastUtils.showShort(fragmentActivity, R.string.msg_name_in_use);
                return false;
            }
        }
        return true;
    }

    /**
     * get Cut File Name In Database While the Name is Not Duplicate
     *
     * @return Cut Name
     */
    public static String getCutFileShowName(String fileName) {
        // The candidate name is compared against the show names of every record that FileOperator
        // reports, and FileUtils.getCutName produces the result.
        List<String> ret = FileOperator.getAllRecordShowNames();
        return FileUtils.getCutName(ret, fileName);
    }

    /**
     * get Cut File Name in Temp Folder
     *
     * @param fileName Target File Name
     * @param tempRecordingUri Temp Folder Path
     * @return Cut Name
     */
    public static String getCutTempFileShowName(String fileName, File tempRecordingUri) {
        // Works like getCutFileShowName, but the names to compare against come from the files in
        // the given temp directory rather than from stored records.
        List<String> ret = FileUtils.getFilesInDirectory(tempRecordingUri);
        return FileUtils.getCutName(ret, fileName);
    }

    /**
     * Control the alertDialog text color
     *
     * @param alertDialog AlertDialog
     * @param digitOnly flag
     */
    public static void changeDialogField(AlertDialog alertDialog, boolean digitOnly) {
        // Delegates entirely to RecordEditCommon and adds no logic of its own.
        RecordEditCommon.changeDialogField(alertDialog, digitOnly);
    }

    /**
     * get skip mute enable drawable
     *
     * @param isShow true should show drawable of enable
     * @return drawable resource id
     */
    public static int getSkipMuteDrawable(boolean isShow) {
        // Two flags select one of four icons. For example, isShow true with an RTL progress bar
        // layout gives the open_rtl drawable, and isShow false without RTL gives the plain close
        // drawable.
        boolean flag = RecorderUtils.isProgressBarLayoutRtl();
        if (isShow) {
            return flag ?
                    R.drawable.ic_menu_skip_silence_open_rtl :
                    R.drawable.ic_menu_skip_silence_open;
        } else {
            return flag ?
                    R.drawable.ic_menu_skip_silence_close_rtl :
                    R.drawable.ic_menu_skip_silence_close;
        }
    }

    /**
     * Speaker On/OFF ToastText
     *
     * @param isInTalkBackMode Talkback flag
     * @param toast previous toast to cancel
     * @param fragmentActivity FragmentActivity
     */
    public static void sendSpeakerOnOffToast(final boolean isInTalkBackMode, Toast toast,
            final FragmentActivity fragmentActivity) {
        // Without an activity no toast can be built, so the method returns before cancelling the
        // previous toast.
        if (fragmentActivity == null) {
            HwLog.warn(TAG, "sendSpeakerOnOffToast --> activity is null");
            return;
        }
        //Cancel the toast to make it disappear immediately, if not null
        if (toast != null) {
            toast.cancel();
        }

        // In talkback mode the message is speaker_and_speed_close and the reported speaker state
        // is false. Otherwise record_speaker_open is shown and true is reported.
        if (isInTalkBackMode) {
            toast = ToastUtils.makeText(fragmentActivity, R.string.speaker_and_speed_close,
                    Toast.LENGTH_LONG);
        } else {
            toast = ToastUtils.makeText(fragmentActivity, R.string.record_speaker_open,
                    Toast.LENGTH_LONG);
        }
        HwReporter.speakerState(!isInTalkBackMode);
        toast.show();
    }

    /**
     * createFileInfo According to FileInfo and File
     *
     * @param newFile New source file
     * @return FileInfo
     */
    public static FileInfo createFileInfo(File newFile, FileInfo fileInfo) {
        // A blank FileInfo is returned instead of null when either input is missing, so callers
        // always get an object back.
        FileInfo newFileInfo = new FileInfo();
        if (newFile == null || fileInfo == null) {
            HwLog.warn(TAG, "createFileInfo --> param is null");
            return newFileInfo;
        }
        try {
            // If the canonical path cannot be resolved, the file path stays unset, but the
            // remaining fields are still filled in.
            newFileInfo.setFilePath(newFile.getCanonicalPath());
        } catch (IOException e) {
            HwLog.warn(TAG, "createFileInfo --> getCanonicalPath has an IOException");
        }
        newFileInfo.setFileName(newFile.getName());
        // The size is stored as the decimal string of the byte length, so a 2048-byte file gives
        // "2048".
        newFileInfo.setFileSize(newFile.length() + "");
        newFileInfo.setCreateTime(newFile.lastModified());
        // Only the record mode and the speech flag come from the old FileInfo. Name, size and time
        // are read from the new file.
        newFileInfo.setRecordMode(fileInfo.getRecordMode());
        // keep -1 for unsupported files, otherwise reset the flag to 0
        long speechFlag = fileInfo.getSpeechFlag() == -1L ? -1L : 0L;
        newFileInfo.setSpeechFlag(speechFlag);
        return newFileInfo;
    }

    /**
     * whether the dialog is showing and needs to be dismissed
     *
     * @param alertDialog AlertDialog
     * @return true if the dialog is showing
     */
    public static boolean isNeedToDismiss(AlertDialog alertDialog) {
        // A null dialog counts as not showing.
        return alertDialog != null && alertDialog.isShowing();
    }

    /**
     * dismiss the dialog if it is showing
     *
     * @param alertDialog AlertDialog
     * @return true if the dialog was dismissed
     */
    public static boolean dismissDialogIfNecessary(AlertDialog alertDialog) {
        // The boolean result lets the caller tell whether a dialog was actually open.
        if (isNeedToDismiss(alertDialog)) {
            alertDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * get the cursor time from the wave view, or the playing position if there is no view
     *
     * @param myPlayView WaveformPlayAndEditorSurfaceView
     * @return cursor time
     */
    public static long getCursorTime(WaveformPlayAndEditorSurfaceView myPlayView) {
        // The wave view's cursor time takes priority. The shared player's position is used only
        // when no view is given.
        if (myPlayView != null) {
            return myPlayView.getCurrentTime();
        }
        return PlayController.getInstance().getPlayingPosition();
    }

    /**
     * whether the tag button should be enabled
     *
     * @param state play state
     * @param myPlayView WaveformPlayAndEditorSurfaceView
     * @return true if the tag button should be enabled
     */
    public static boolean isTagButtonShouldEnable(int state, WaveformPlayAndEditorSurfaceView myPlayView) {
        // Only play states 1 and 2 can enable the tag button. Any other value returns false
        // without asking PlayController.
        if (state != 1 && state != 2) {
            return false;
        }
        // The button is disabled while the cursor time falls within one second of a tag, as judged
        // by isInOneSecondInsertTag.
        return !PlayController.getInstance().isInOneSecondInsertTag(getCursorTime(myPlayView));
    }

    /**
     * main thread post UiHandler
     */
    public static class UiHandler extends Handler {
        /**
         * A WeakReference does not keep the fragment alive, so messages still queued after it is
         * collected are simply dropped.
         */
        WeakReference<RecorderVisualFragment> mReference;

        public UiHandler(RecorderVisualFragment fragment) {
            mReference = new WeakReference<>(fragment);
        }

        @SuppressWarnings("squid:S1871")
        @Override
        public void handleMessage(Message msg) {
            RecorderVisualFragment fragment = mReference.get();
            if (fragment == null) {
                return;
            }
            // Codes 2 to 8 map to fragment calls: 2 edit completed, 3 edit error, 4 tag button
            // refresh, 6 translate finished (receives the whole message), 7 buttons enabled, 8
            // recognize-jump flag cleared.
            switch (msg.what) {
                case 2:
                    fragment.onAudioEditCompletion();
                    break;
                case 3:
                    fragment.onAudioEditError();
                    break;
                case 4:
                    fragment.setTagButtonEnabled();
                    break;
                // Code 5 is accepted and ignored, so it does not reach the unknown-message
                // warning.
                case 5:
                    break;
                case 6:
                    fragment.onFinishTranslate(msg);
                    break;
                case 7:
                    fragment.setButtonEnable(true);
                    break;
                case 8:
                    fragment.setJumpToRecognizeFlagFalse();
                    break;
                default:
                    HwLog.warn(TAG, "handleMessage --> unknown msg");
                    break;
            }
        }
    }

    /**
     * OnPlayPreparedListener Listener
     */
    public static class OnPlayPreparedListener implements PlayController.OnPlayPreparedListener {
        /**
         * The weak reference lets the listener outlive the fragment without keeping it alive.
         */
        private final WeakReference<RecorderVisualFragment> contextWeakReference;

        public OnPlayPreparedListener(RecorderVisualFragment context) {
            contextWeakReference = new WeakReference<>(context);
        }

        @Override
        public void onPrepared() {
            RecorderVisualFragment context = contextWeakReference.get();
            if (context == null) {
                return;
            }
            // Once playback is prepared, the volume stream is bound to the host activity and then
            // the fragment's menu is invalidated.
            RecorderExclusion.getInstance().setVolumeControlStream(context.getActivity());
            context.invalidateMenu();
        }
    }

    /**
     * Page Change Listener, reports which page is selected.
     */
    public static class IndicatorPageChangeListener implements HwViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 reports the direction view, and every other page reports the visual view.
            if (position == 0) {
                HwReporter.directionView();
            } else {
                HwReporter.visualView();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

    }

    /**
     * TagEventObserver: process notify event from service
     */

    public static class TagEventObserver implements EventObserver {

        /**
         * Held weakly, so events that arrive after the fragment is gone are ignored.
         */
        private WeakReference<RecorderVisualFragment> activityWeakReference;

        /**
         * TagEventObserver
         *
         * @param weakReference RecorderVisualFragment weak reference
         */
        public TagEventObserver(RecorderVisualFragment weakReference) {
            activityWeakReference = new WeakReference<>(weakReference);
        }

        @Override
        public void onChange(String eventType, Object extraInfo) {
            RecorderVisualFragment fragment = activityWeakReference.get();
            if (fragment == null) {
                return;
            }
            // Only refresh_invalidate is acted on, which matches the single type returned by
            // getObserverEventType, and it disables the view pager.
            if ("refresh_invalidate".equals(eventType)) {
                fragment.enableViewPager(false);
            }
        }

        @Override
        public String[] getObserverEventType() {
            // A new array is built on each call, so callers cannot change the registered type
            // list.
            return new String[]{"refresh_invalidate"};
        }
    }

    /**
     * handleSavedViewPagerFragment
     *
     * @param savedInstanceState savedInstanceState
     * @param fragmentManager fragmentManager
     */
    public static void handleSavedViewPagerFragment(Bundle savedInstanceState,
        FragmentManager fragmentManager) {
        // Runs only when state is being restored. On a fresh start there are no leftover pager
        // fragments to remove.
        if (savedInstanceState == null || fragmentManager == null) {
            return;
        }
        // Scans the manager's fragments. If several SpeechFragment or TagListFragment instances
        // exist, only the last of each type found is kept for removal.
        List<Fragment> fragments = fragmentManager.getFragments();
        SpeechFragment speechFragment = null;
        TagListFragment tagListFragment = null;
        for (Fragment fragment : fragments) {
            if (fragment instanceof SpeechFragment) {
                speechFragment = (SpeechFragment) fragment;
            } else if (fragment instanceof TagListFragment) {
                tagListFragment = (TagListFragment) fragment;
            } else {
                HwLog.debug(TAG, "initViewpager: ignore");
            }
        }
        // The transaction is committed only when something was removed. commitNowAllowingStateLoss
        // applies it synchronously even after state has been saved, so the removal is finished
        // before the caller goes on.
        boolean needCommit = false;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (speechFragment != null) {
            needCommit = true;
            fragmentTransaction.remove(speechFragment);
        }
        if (tagListFragment != null) {
            needCommit = true;
            fragmentTransaction.remove(tagListFragment);
        }
        if (needCommit) {
            fragmentTransaction.commitNowAllowingStateLoss();
        }
    }

    /**
     * translateFile can not been tapped based on the following criteria
     *
     * @param translate translate item
     * @param fileInfoPath fileInfoPath
     * @param fileInfo fileInfo
     * @param menuHolder menuHolder
     */
    public static void setTranslateStatus(ImageTextLinearLayout translate, String fileInfoPath,
            FileInfo fileInfo, RecorderVisualFragment.MenuHolder menuHolder) {
        HwLog.info(TAG, "setTranslateStatus");
        // Missing arguments leave the translate item's current enabled state untouched.
        if (translate == null || fileInfo == null || menuHolder == null) {
            HwLog.debug(TAG, "setTranslateStatus --> param is null");
            return;
        }
        // An empty path disables only the translate item, not the menu holder's translate.
        if (TextUtils.isEmpty(fileInfoPath)) {
            HwLog.warn(TAG, "filePath is null");
            translate.setEnabled(false);
            return;
        }
        File file = new File(fileInfoPath);
        // A file counts as being recognized if either the ASR helper or the general recognize
        // helper reports it.
        boolean isRecognize =
                RecognizeHelperAsr.getInstance().isRecognize(fileInfoPath) || RecognizeHelper
                        .getInstance().isRecognize(fileInfoPath);
        boolean fileSupportRecognize = FileUtils.isSupportRecognize(file.getName());
        HwLog.info(TAG, "isSupport = " + fileSupportRecognize + ", isRecognizing" + isRecognize);
        // An unsupported file name or a recognition in progress disables both the translate item
        // and the menu holder's translate, when that exists.
        if (!fileSupportRecognize || isRecognize) {
            translate.setEnabled(false);
            if (menuHolder.getTranslate() != null) {
                menuHolder.getTranslate().setEnabled(false);
            }
            return;
        }
        int speechTextLines = NormalRecorderDatabaseHelper.getInstance()
                .querySpeechWithTextCount(fileInfoPath);
        long speechFlag = fileInfo.getSpeechFlag();
        HwLog.info(TAG, "speechFlag = " + speechFlag + ", speechTextLines" + speechTextLines);
        // A speech flag of 2 with zero or fewer speech text lines in the database disables only
        // the translate item.
        if (speechFlag == 2L && speechTextLines <= 0) {
            translate.setEnabled(false);
            return;
        }
        // This is the last check, so passing it enables the translate item. The menu holder's
        // translate is not re-enabled here.
        boolean supportedRecord = RecordFragmentUtils.isSupportedRecord(fileInfo);
        HwLog.info(TAG, "isSupportedRecord = " + supportedRecord);
        if (!supportedRecord) {
            translate.setEnabled(false);
            if (menuHolder.getTranslate() != null) {
                menuHolder.getTranslate().setEnabled(false);
            }
            return;
        }
        translate.setEnabled(true);
    }

    /**
     * Returns empty for a null pager, for an adapter that is not a VisualFragmentAdapter, or for a
     * position outside the adapter's range.
     */
    private static Optional<Fragment> getFragment(int position, CustomViewPager viewPager) {
        if (viewPager == null) {
            HwLog.debug(TAG, "getFragment --> viewPager is null");
            return Optional.empty();
        }

        VisualFragmentAdapter visualFragmentAdapter = Optional.ofNullable(viewPager.getAdapter())
            .filter(adapter -> adapter instanceof VisualFragmentAdapter)
            .map(adapter -> (VisualFragmentAdapter) adapter)
            .orElse(null);

        if (visualFragmentAdapter == null) {
            return Optional.empty();
        }
        // The range check keeps getItem from being asked for an index that does not exist. With a
        // count of 2, position 2 gives empty and position 1 gives the item.
        return position >= 0 && position < visualFragmentAdapter.getCount()
            ? Optional.of(visualFragmentAdapter.getItem(position))
            : Optional.empty();
    }

    /**
     * 获取打轴Fragment
     * @param myViewPager CustomViewPager
     * @return SpeechFragment
     */
    public static SpeechFragment getSpeechFragment(CustomViewPager myViewPager) {
        // The speech fragment is looked up at pager position 0.
        if (myViewPager == null) {
            HwLog.debug(TAG, "getSpeechFragment --> viewPager is null");
            return null;
        }
        // The Optional from getFragment is wrapped again so that presence and type can be filtered
        // in one chain. The result is null if page 0 is missing or is not a SpeechFragment.
        return Optional.of(getFragment(0, myViewPager))
            .filter(fragment -> fragment.isPresent())
            .filter(fragment -> fragment.get() instanceof SpeechFragment)
            .map(fragment -> ((SpeechFragment) fragment.get()))
            .orElse(null);
    }

    /**
     * updateLrcSpeechList
     *
     * @param myViewPager CustomViewPager
     */
    public static void updateLrcSpeechList(CustomViewPager myViewPager) {
        if (myViewPager == null) {
            HwLog.debug(TAG, "updateLrcSpeechList --> viewPager is null");
            return;
        }
        // The loader is restarted only when page 0 holds a SpeechFragment.
        SpeechFragment speechFragment = getSpeechFragment(myViewPager);
        if (speechFragment != null) {
            speechFragment.restartLoader();
        }
    }

    /**
     * reloadTextTag
     *
     * @param myViewPager CustomViewPager
     */
    public static void reloadTextTag(CustomViewPager myViewPager) {
        if (myViewPager == null) {
            HwLog.debug(TAG, "reloadTextTag --> viewPager is null");
            return;
        }
        // Nothing is reloaded when page 0 is absent or of another type.
        SpeechFragment speechFragment = getSpeechFragment(myViewPager);
        if (speechFragment != null) {
            speechFragment.reloadTextTag();
        }
    }

    /**
     * initialize the viewPager and indicator all shown
     *
     * @param shouldShow was shown
     * @param myViewPager CustomViewPager
     * @param indicator HwDotsPageIndicator
     */
    public static void showViewPagerAll(boolean shouldShow, CustomViewPager myViewPager,
        HwDotsPageIndicator indicator) {
        // Visibility and scroll changes need both the pager and the indicator, while reloadTextTag
        // below runs either way and does its own null check.
        if (indicator != null && myViewPager != null) {
            // The indicator is shown only when the pager itself is visible.
            if (myViewPager.getVisibility() == View.VISIBLE) {
                indicator.setVisibility(View.VISIBLE);
            }
            // Scrolling is switched on first, and the pager jumps to page 0 only when shouldShow
            // is true.
            myViewPager.markScroll(true);
            if (shouldShow) {
                myViewPager.setCurrentItem(0);
            }
        }
        reloadTextTag(myViewPager);
    }

    /**
     * disableViewPager
     *
     * @param myViewPager CustomViewPager
     * @param indicator HwDotsPageIndicator
     */
    public static void disableViewPager(CustomViewPager myViewPager, HwDotsPageIndicator indicator) {
        // Hides the dots, locks scrolling and moves to page 1, each step guarded separately
        // against null.
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }
        if (myViewPager != null) {
            myViewPager.markScroll(false);
            myViewPager.setCurrentItem(1);
        }
    }

    /**
     * showViewPagerSpeech
     *
     * @param myViewPager CustomViewPager
     * @param indicator HwDotsPageIndicator
     */
    public static void showViewPagerSpeech(CustomViewPager myViewPager,
        HwDotsPageIndicator indicator) {
        // Hides the dots, locks scrolling and moves to page 0 without the scroll animation.
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }
        if (myViewPager != null) {
            myViewPager.markScroll(false);
            myViewPager.setCurrentItem(0, false);
        }
    }

    /**
     * switch to play button and set content description
     *
     * @param isRecordPlaying whether is in play mode
     * @param shadowImageView ShadowImageView
     * @param context context
     */
    public static void switchToPauseButton(boolean isRecordPlaying, ShadowImageView shadowImageView,
        Context context) {
        // A null view or context leaves the button unchanged.
        if (shadowImageView == null || context == null) {
            HwLog.warn(TAG, "param is null ");
            return;
        }
        Drawable drawable;
        // isDirTextNormal holds the RTL layout flag, so true selects the rtl play icon below.
        boolean isDirTextNormal = RecorderUtils.isProgressBarLayoutRtl();
        // Ink-screen devices get the ink pause or play icons with no RTL variant and no tint.
        // Other devices tint the chosen icon with the primary color.
        if (InkDeviceUtils.isInkScreenDevice()) {
            drawable = isRecordPlaying ?
                context.getDrawable(R.drawable.ic_btn_pause_ink) :
                context.getDrawable(R.drawable.ic_btn_play_ink);
        } else {
            drawable = isRecordPlaying ?
                context.getDrawable(R.drawable.ic_btn_pause) :
                (isDirTextNormal ?
                    context.getDrawable(R.drawable.ic_btn_play_rtl) :
                    context.getDrawable(R.drawable.ic_btn_play));
            if (drawable != null) {
                drawable.setTint(ViewKt.getColorPrimary(context));
            }
        }
        // The content description follows the icon: the pause text while playing, the play text
        // otherwise.
        int id = isRecordPlaying ? R.string.record_pause_btn : R.string.visual_play;
        shadowImageView.setImageDrawable(drawable);
        shadowImageView.setContentDescription(AppUtils.getResources().getString(id));
    }

    /**
     * copyTranslateResult
     *
     * @param info FileInfo
     * @param fragmentActivity FragmentActivity
     */
    public static void copyTranslateResult(FileInfo info, FragmentActivity fragmentActivity) {
        // The click is reported before the null check, so it is counted even when nothing is
        // shared.
        HiAnalyticsReporter.reportClickCopyTranslate();
        if (fragmentActivity == null || info == null) {
            HwLog.warn(TAG, "copyTranslateResult: param is null");
            return;
        }
        // Uses share type 3 with the final flag false, unlike shareText, which passes true.
        ShareCommon.shareText(fragmentActivity, info, 3,
                false);
    }

    /**
     * translateFile
     *
     * @param fragmentActivity FragmentActivity
     * @param recordVisualViewModel RecordVisualViewModel
     * @param fileInfo FileInfo
     */
    public static void translateFile(FragmentActivity fragmentActivity,
        RecordVisualViewModel recordVisualViewModel, FileInfo fileInfo) {
        HwLog.info(TAG, "translateFile");
        // Null arguments stop the call before anything is reported or started.
        if (fragmentActivity == null || fileInfo == null || recordVisualViewModel == null) {
            HwLog.warn(TAG, "translateFile: param is null");
            return;
        }
        HwReporter.globalCorrection();
        // The global-correction event is reported first, then the work is handed to the view model
        // with the final flag false.
        recordVisualViewModel.translateFileIfNotChild(fragmentActivity, fileInfo, false);
    }

    /**
     * stopPlay
     *
     * @param myPlayView WaveformPlayAndEditorSurfaceView
     */
    public static void stopPlay(WaveformPlayAndEditorSurfaceView myPlayView) {
        // Drawing stops before the shared player does, and the player is stopped even when no view
        // is given.
        if (myPlayView != null) {
            myPlayView.stopDrawing();
        }
        PlayController.getInstance().stop();
    }

    /**
     * startSingleThreadExecutor
     *
     * @param runnable Runnable
     * @param executorService ExecutorService
     */
    public static void startSingleThreadExecutor(Runnable runnable,
        ExecutorService executorService) {
        if (runnable == null) {
            HwLog.warn(TAG, "startSingleThreadExecutor: runnable is null");
            return;
        }
        // When no executor is passed, a new single-thread executor is created for this call alone.
        ExecutorService service =
            executorService == null ? Executors.newSingleThreadExecutor() : executorService;
        service.execute(runnable);
    }

    /**
     * msg send
     *
     * @param mEditText EditText
     * @param uiHandler Handler
     */
    public static void showInput(EditText mEditText, Handler uiHandler) {
        HwLog.info(TAG, "showInput");
        if (uiHandler != null) {
            // The keyboard is requested 300 ms later on the handler's thread. The EditText is
            // null-checked at run time, and with no handler nothing is posted.
            uiHandler.postDelayed(() -> {
                if (mEditText != null) {
                    InputMethodManager imm = AppUtils.getSystemService(InputMethodManager.class);
                    if (imm != null) {
                        imm.showSoftInput(mEditText, 0);
                    }
                }
            }, 300);
        }
    }

    /**
     * addSecurityLabelForEditedFile
     *
     * @param filePath filePath
     * @param context Context
     */
    public static void addSecurityLabelForEditedFile(String filePath, Context context) {
        if (context == null) {
            HwLog.warn(TAG, "context is null");
            return;
        }
        // A label is added only when AppUtils.isAtLeastR() is false and the file does not already
        // have one.
        if (!AppUtils.isAtLeastR()) {
            if (!PhoneUtils.isHasSecurityLabel(context, filePath)) {
                PhoneUtils.addSecurityProtectLabel(context, filePath);
            }
        }
    }

    /**
     * setUiMode
     *
     * @param recordListViewModel RecordListViewModel
     * @param fileInfo FileInfo
     */
    public static void setUiMode(RecordListViewModel recordListViewModel, FileInfo fileInfo) {
        if (recordListViewModel == null || fileInfo == null) {
            HwLog.warn(TAG, "param is null");
            return;
        }
        // uiMode is read once, so both checks below test the original value even after the first
        // one has updated the view model.
        Integer uiMode = recordListViewModel.getUiMode();
        if (UiMode.isListPlay(uiMode)) {
            // Clears the bit with value 8, for example 12 becomes 4. The start parameter then
            // opens the visual screen without playing.
            recordListViewModel.setUiMode(uiMode & ~8);
            recordListViewModel.setStartParameter(new StartParameter.Builder(fileInfo).setStartVisual(true)
                .setShouldPlay(false).build());
            recordListViewModel.setCurrentFileInfo(fileInfo);
        }
        if (UiMode.isPlayOnly(uiMode)) {
            // If both checks match, this later call wins and the mode ends as 2.
            recordListViewModel.setUiMode(2);
        }
    }

    /**
     * setRecordTime
     *
     * @param myPlayView WaveformPlayAndEditorSurfaceView
     * @param fileInfo FileInfo
     */
    public static void setRecordTime(WaveformPlayAndEditorSurfaceView myPlayView,
        FileInfo fileInfo) {
        if (myPlayView != null && fileInfo != null) {
            // The duration is set on the view before the file.
            File file = new File(fileInfo.getFilePath());
            myPlayView.setDuration(fileInfo.getDuration());
            myPlayView.setFile(file);
        }
    }

    /**
     * shareText
     *
     * @param recorderShareType RecorderShareType
     * @param fragmentActivity FragmentActivity
     * @param fileInfo FileInfo
     */
    public static void shareText(int recorderShareType,
        FragmentActivity fragmentActivity, FileInfo fileInfo) {
        if (fragmentActivity == null || fileInfo == null) {
            HwLog.warn(TAG, "shareText: param is null");
            return;
        }
        // Sharing stops when requestStoragePermission returns false.
        if (!PermissionUtils.requestStoragePermission(fragmentActivity)) {
            return;
        }
        // Share type 2 is reported as word format, and any other type is reported as not.
        boolean isWordFormat = recorderShareType == 2;
        HwReporter.shareSpeechContent(isWordFormat);
        ShareCommon.shareText(fragmentActivity, fileInfo, recorderShareType, true);
    }

    /**
     * refreshRecordList
     *
     * @param fileInfo FileInfo
     * @param recordListViewModel RecordListViewModel
     */
    public static void refreshRecordList(FileInfo fileInfo,
        RecordListViewModel recordListViewModel) {
        if (fileInfo == null || recordListViewModel == null) {
            HwLog.warn(TAG, "refreshRecordList: param is null");
            return;
        }
        // Call recordings refresh the call record list, and all other files refresh the normal
        // list.
        if (fileInfo.isFileFromCall()) {
            recordListViewModel.refreshCallRecordList();
        } else {
            recordListViewModel.refreshRecordList();
        }
    }
}
