/*
 * Static helpers for the recording list and playback screens, covering toolbar and menu setup,
 * sharing, ringtone and detail dialogs, speech-to-text entry points, playback toggling from the
 * list, and layout tweaks for large fonts, split screens and e-ink displays. Most helpers start
 * from the list adapter's selection, resolve a FileInfo, and then drive the list or visual view
 * model, the PlayController singleton, dialogs or intents. The only mutable state held here is the
 * static toast reference used when toggling the speaker. Nearly every public method checks its
 * arguments for null first and then returns early, with false, null or an empty Optional, instead
 * of throwing.
 */
package com.android.soundrecorder.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.Recorder;
import com.android.soundrecorder.RecorderExclusion;
import com.android.soundrecorder.SoundRecorderInner;
import com.android.soundrecorder.common.RecordEditCommon;
import com.android.soundrecorder.common.ShareCommon;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.guide.RecorderEditorGuide;
import com.android.soundrecorder.speech.widget.WaveformPlayAndEditorSurfaceView;
import com.android.soundrecorder.ui.AppbarCompat;
import com.android.soundrecorder.ui.RecordListThreadAdapter;
import com.android.soundrecorder.visual.AboutActivity;
import com.android.soundrecorder.visual.CustomViewPager;
import com.android.soundrecorder.visual.SpeechFragment;
import com.huawei.animationkit.neumorphism.view.shadowbtn.ShadowImageView;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.RedirectCallback;
import com.huawei.soundrecorder.StartParameter;
import com.huawei.soundrecorder.UiMode;
import com.huawei.soundrecorder.compat.ColumnSystemExt;
import com.huawei.soundrecorder.model.recognize.RecognizeHelper;
import com.huawei.soundrecorder.model.recognize.asr.RecognizeHelperAsr;
import com.huawei.soundrecorder.sample.AudioSampler;
import com.huawei.soundrecorder.sample.AudioSamplers;
import com.huawei.soundrecorder.util.ActivityUtils;
import com.huawei.soundrecorder.util.AdaptAgingUtils;
import com.huawei.soundrecorder.util.AppExecutors;
import com.huawei.soundrecorder.util.AudioUtils;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;
import com.huawei.soundrecorder.util.HwReporter;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.soundrecorder.util.NotificationHelper;
import com.huawei.soundrecorder.util.PermissionUtils;
import com.huawei.soundrecorder.util.RecorderVisualHelper;
import com.huawei.soundrecorder.util.RtlJudger;
import com.huawei.soundrecorder.util.ViewKt;
import com.huawei.soundrecorder.viewmodel.RecordListViewModel;
import com.huawei.soundrecorder.viewmodel.RecordVisualViewModel;
import com.huawei.soundrecorder.widget.taglist.views.TagAdapter;
import com.huawei.soundrecorder.widget.taglist.views.TagListFragment;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;
import huawei.android.widget.SearchView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public final class RecordFragmentUtils {
    private static final String TAG = "RecordFragmentUtil";
    /**
     * Holds the last speaker on/off toast so the next toggle can cancel it before showing a new
     * one. Being static, it outlives any one activity and is only read and written inside the
     * synchronized sendSpeakerOnOffToast.
     */
    private static Toast sSpeakerOnOffToast;

    /**
     * set split menu position for hwSplitViewBlurEnable
     *
     * @param activity HwToolbar'activity
     * @param isLandPortSplit split or not
     * @param menu     split menu
     * @param man      HwColumnSystem
     */
    public static void setSplitMenuWidth(FragmentActivity activity, boolean isLandPortSplit, HwToolbar menu, HwColumnSystem man) {
        // All three arguments are needed before any toolbar call; a null one leaves the split
        // toolbar exactly as it was.
        if (activity == null || menu == null || man == null) {
            HwLog.warn(TAG, "setSplitMenuWidth: null arguments");
            return;
        }
        // In a split layout the toolbar is given a sub-background colour and pinned under the left
        // container. Otherwise it spans the full window width, measured with getFullWindowWidth
        // rather than getWindowWidth.
        if (isLandPortSplit) {
            ActionBarEx.isSpiltViewBlurEnable(menu);
            ActionBarEx.setSplitBackgroundDrawable(menu,
                    new ColorDrawable(activity.getColor(R.color.emui_color_subbg)));
            int left = getLeftContainerWidth(man, activity);

            // In right-to-left layouts the left container sits at the right edge, so the span is
            // counted back from the window width. For example, a window 2000 px wide with a 800 px
            // container gives 1200 to 2000; in left-to-right it would be 0 to 800.
            if (RtlJudger.isLayoutRtl()) {
                ActionBarEx.setSplitViewLocation(null, menu, ScreenUtils.getWindowWidth() - left, ScreenUtils.getWindowWidth());
            } else {
                ActionBarEx.setSplitViewLocation(null, menu, 0, left);
            }
        } else {
            ActionBarEx.setSplitViewLocation(null, menu, 0, ScreenUtils.getFullWindowWidth());
        }
        // Runs on both branches so the dynamic-split state always matches isLandPortSplit, even
        // when it switches back to false.
        ActionBarEx.setDynamicSplitToolbar(menu, isLandPortSplit);
    }

    /**
     * The window width stands in for the container width when the screen is narrower than 600 dp
     * and not a fully unfolded foldable, or is a foldable that is not fully unfolded. Only wide or
     * fully unfolded screens use the column system's left container width.
     */
    private static int getLeftContainerWidth(HwColumnSystem man, FragmentActivity activity) {
        if ((ScreenUtils.isSmallerThan600Dp() && !ScreenUtils.isFoldableDeviceFull())
                || (ScreenUtils.isFoldableDevice() && !ScreenUtils.isFoldableDeviceFull())) {
            return getMultiWindowWidth(ScreenUtils.getWindowWidth(), activity);
        }
        return ColumnSystemExt.getLeftContainerWidth(man, activity);
    }

    /**
     * Get width for window that is in Multiple window mode.
     *
     * @param windowWidth current screen window width
     * @return width for window that is in Multiple window mode
     */
    private static int getMultiWindowWidth(int windowWidth, FragmentActivity activity) {
        // In multi-window mode the width comes from the resource configuration's screenWidthDp
        // converted to pixels. Outside that mode, or when resources are null, the passed width is
        // returned unchanged.
        if (ScreenUtils.isInHwMultiWindowMode(activity)) {
            Resources resource = activity.getResources();
            if (resource != null) {
                Configuration c = resource.getConfiguration();
                windowWidth = RecorderUtils.dip2px(c.screenWidthDp);
            }
        }
        return windowWidth;
    }

    /**
     * Fills three search fields on fileInfo from the name: the full lower-cased transliteration, a
     * per-character array, and a string of first letters. Any null argument skips all three
     * setters.
     */
    public static void transliterate(HanziToPinyin instance, FileInfo fileInfo, String name) {
        if (instance == null || fileInfo == null || name == null) {
            HwLog.warn(TAG, "transliterate: param is null");
            return;
        }
        String wholePinyin = instance.transliterate(name);
        if (wholePinyin != null) {
            fileInfo.setPinyin(wholePinyin.toLowerCase(Locale.ENGLISH));
        }
        // The array has one slot per character of the name. Slots stay null for characters whose
        // transliteration is null or empty, so the array keeps the name's indices.
        String[] pinyinArray = new String[name.length()];
        StringBuilder sb = new StringBuilder(100);
        for (int i = 0, len = name.length(); i < len; i++) {
            String str = String.valueOf(name.charAt(i));
            String transliterate = instance.transliterate(str);
            if (transliterate != null) {
                String pinyin = transliterate.toLowerCase(Locale.ENGLISH);
                // Characters with an empty transliteration add no letter, so the first-letter
                // string can be shorter than the name. For example, if the second of three
                // characters yields nothing, the result has two letters while pinyinArray[1] stays
                // null.
                if (pinyin.length() > 0) {
                    pinyinArray[i] = pinyin;
                    sb.append(String.valueOf(pinyin.charAt(0)).toLowerCase(Locale.ENGLISH));
                }
            }
        }
        fileInfo.setFirstLetter(sb.toString());
        fileInfo.setPinyinArray(pinyinArray);
    }

    public static void gotoRecordUi(FragmentActivity activity) {
        if (activity == null) {
            HwLog.error(TAG, "gotoRecordUi : activity == null");
            return;
        }
        // With false passed, a failed memory or power check stops here, before the limit
        // notification, the sample file or the playback state are touched.
        if (!RecorderUtils.calculateMemoryAndPower(activity, false)) {
            HwLog.error(TAG, "gotoRecordUi : Memory and power state not support");
            return;
        }

        // 清除录音大小限制的通知提示
        NotificationHelper.getInstance().cancelRecordLimitNotification();
        Recorder.getInstance().setSampleFile(null); // 清除Sample Name以便创建新文件
        HwReporter.reportAddRecording();

        // CLEAR_TOP makes an existing recorder activity in the task come to the front with the
        // activities above it closed, rather than a second copy being stacked.
        Intent intent = new Intent(activity, SoundRecorderInner.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("com.android.soundrecorder.Start");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            HwLog.warn(TAG, "gotoRecordUi start activity failed.");
        }

        // Playback is stopped after the recorder activity launch is requested, and runs even when
        // the launch failed and was only logged.
        if (PlayController.getInstance().isWorking()) {
            PlayController.getInstance().stop();
        }
        if (activity instanceof RecordListActivity) {
            RecordListActivity recordListActivity = (RecordListActivity) activity;
            if (recordListActivity.launchFromSecurity()) {
                // 安全模式启动到list时，需要finish自己
                HwLog.info(TAG, "finished activity because launchFromSecurity .");
                recordListActivity.finish();
            }
        }
    }

    /**
     * Handset mode shows the plain sound icon with the earpiece title; speaker mode shows the
     * filled icon with the speaker title.
     */
    public static void setHandsetMenu(MenuItem handsetMenuItem, boolean isHandsetMode) {
        if (handsetMenuItem == null) {
            HwLog.error(TAG, "setHandsetMenu : handsetMenuItem == null");
            return;
        }
        handsetMenuItem.setIcon(isHandsetMode ? R.drawable.ic_public_sound : R.drawable.ic_public_sound_filled);
        handsetMenuItem.setTitle(isHandsetMode ? R.string.record_earpiece_mode : R.string.record_speaker_mode);
    }

    public static void switchHandsetMode(MenuItem handsetItem, FragmentActivity activity,
                                         PlayController.OnPlayPreparedListener listener) {
        HwLog.info(TAG, "switchHandsetMode");
        // Toggles the stored handset preference first, so the menu, toast and audio routing below
        // all follow the new value.
        boolean isHandsetMode = !PreferenceUtil.getInstance().getHandset();
        PreferenceUtil.getInstance().setHandset(isHandsetMode);

        // 上报数据给统计
        // Report data to statistics
        HwReporter.switchHandsetMode(isHandsetMode);
        setHandsetMenu(handsetItem, isHandsetMode);
        sendSpeakerOnOffToast(isHandsetMode, activity);
        // During playback the stream type is reapplied through the player, and the listener is
        // told when it has been prepared again. With nothing playing, only the activity's
        // volume-control stream is updated.
        if (PlayController.getInstance().isWorking()) {
            PlayController.getInstance().setAudioStreamType(listener);
        } else {
            RecorderExclusion.getInstance().setVolumeControlStream(activity);
        }
    }

    /**
     * Synchronized on the class so two toggles cannot race on the shared toast field. Cancelling
     * the previous toast stops quick repeated toggles from queuing long toasts one after another.
     */
    private static synchronized void sendSpeakerOnOffToast(boolean isHandsetMode, FragmentActivity activity) {
        if (activity == null) {
            HwLog.error(TAG, "sendSpeakerOnOffToast: activity is null");
            return;
        }
        if (sSpeakerOnOffToast != null) {
            sSpeakerOnOffToast.cancel();
        }
        if (isHandsetMode) {
            sSpeakerOnOffToast = ToastUtils.makeText(activity, R.string.record_speaker_close, Toast.LENGTH_LONG);
        } else {
            sSpeakerOnOffToast = ToastUtils.makeText(activity, R.string.record_speaker_open, Toast.LENGTH_LONG);
        }
        // Speaker state is reported as the inverse of handset mode, so handset mode true is
        // reported as speaker off.
        HwReporter.speakerState(!isHandsetMode);
        sSpeakerOnOffToast.show();
    }

    /**
     * Returns whichever element the set's iterator yields first; for sets without a defined order
     * this is not a stable choice. A null set, an empty set and a null first element all give
     * Optional.empty().
     */
    public static <T> Optional<T> getFirstFromSet(Set<T> set) {
        if (set == null) {
            return Optional.empty();
        }
        for (T e : set) {
            return Optional.ofNullable(e);
        }
        return Optional.empty();
    }

    public static void setNavigationBarColor(FragmentActivity activity) {
        if (activity == null) {
            HwLog.error(TAG, "setNavigationBarColor: activity == null");
            return;
        }
        int color;
        // E-ink screens get a dedicated white colour for the navigation bar; all other devices use
        // the sub-background colour.
        if (InkDeviceUtils.isInkScreenDevice()) {
            color = R.color.pureWhiteForInk;
        } else {
            color = R.color.emui_color_subbg;
        }
        int colorBackground = activity.getColor(color);
        activity.getWindow().setNavigationBarColor(colorBackground);
    }

    public static void prepareSelectAllMenu(MenuItem selectAllMenu, RecordListViewModel viewModel,
                                            RecordListThreadAdapter adapter) {
        if (selectAllMenu == null || viewModel == null || adapter == null) {
            return;
        }
        // The title, checked state and icon all show the adapter's current select-all state. The
        // item therefore describes the action a tap will take: unselect when everything is already
        // selected.
        boolean selectAll = adapter.isAllSelected();
        selectAllMenu.setTitle(selectAll ? R.string.unselectall : R.string.selectall);
        selectAllMenu.setChecked(selectAll);
        // In list-play mode the item is moved to the overflow with no icon. Otherwise it is always
        // shown as an action, with an icon that matches the selection state.
        if (viewModel.isListPlay()) {
            selectAllMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            selectAllMenu.setIcon(null);
        } else {
            selectAllMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            selectAllMenu.setIcon(selectAll ? R.drawable.ic_menu_select_all : R.drawable.ic_menu_select_all_not);
        }
    }

    /**
     * The gates run in order: activity, storage permission, context, then both Wi-Fi-only checks,
     * then a selected file. The first one that fails returns empty and shows no dialog. The
     * permission request therefore happens before the context is checked.
     */
    public static Optional<AlertDialog> onSetRingtoneClick(Context context, FragmentActivity activity,
                                                           RecordListThreadAdapter adapter, Runnable changeDeleteUi) {
        if (activity == null) {
            HwLog.error(TAG, "onSetRingtoneClick: activity is null");
            return Optional.empty();
        }
        if (!PermissionUtils.requestStoragePermission(activity)) {
            HwLog.warn(TAG, "onSetRingtoneClick : no storage permission");
            return Optional.empty();
        }
        if (context == null) {
            HwLog.error(TAG, "onSetRingtoneClick: context is null");
            return Optional.empty();
        }
        if (RecorderUtils.isWifiOnlyMode()) {
            HwLog.warn(TAG, "onSetRingtoneClick : isWifiOnlyMode.");
            return Optional.empty();
        }
        if (RecorderUtils.isWifiOnly(context)) {
            HwLog.warn(TAG, "onSetRingtoneClick : isWifiOnly.");
            return Optional.empty();
        }
        FileInfo fileInfo = adapter.getFirstSelectedItem().orElse(null);
        if (fileInfo == null) {
            HwLog.warn(TAG, "onShowFileDetail: fileInfo is null");
            return Optional.empty();
        }
        HwReporter.setRingtoneFromRecordList();
        // The callback first runs changeDeleteUi. It then reports the SIM-specific ringtone choice
        // only when the callback's Optional carries a value.
        AlertDialog setAsRingtoneDialog = PhoneUtils.setAsRingtone(context, fileInfo, 0, (type) -> {
            changeDeleteUi.run();
            type.ifPresent(HwReporter::reportSetRingBySimId);
        });
        if (setAsRingtoneDialog != null) {
            setAsRingtoneDialog.show();
        }
        // The dialog is returned so the caller can keep it and dismiss it later; empty means
        // setAsRingtone gave no dialog.
        return Optional.ofNullable(setAsRingtoneDialog);
    }

    public static void onTipsClick(Context context) {
        HwLog.info(TAG, "onTipsClick");
        if (context == null) {
            HwLog.error(TAG, "onTipsClick: context is null");
            return;
        }
        // The intent is aimed at one named external package with a feature id extra, and NEW_TASK
        // lets it start from a non-activity context. ActivityUtils.startActivity is the call that
        // actually launches it.
        String featureId = "SF-10044773_f001";
        Intent intent = new Intent("com.huawei.tips.JUMP_TO_TIPS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage("com.huawei.tips");
        intent.putExtra("featureID", featureId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startActivity(context, intent);
    }

    /**
     * A null toolbar is a silent no-op, unlike the logged context and menu-item checks. badgeView
     * is used without a null check.
     */
    public static void showBadgeView(HwToolbar menu, ImageView badgeView, Context context, MenuItem menuItem) {
        if (context == null || menuItem == null) {
            HwLog.error(TAG, "showBadgeView: context or menuItem == null");
            return;
        }
        if (menu == null) {
            return;
        }
        // Positioning is posted to the badge view with a 60 ms delay rather than run at once, so
        // the toolbar's menu views are measured at that later point.
        badgeView.postDelayed(() -> setBadgePosition(menu, badgeView, menuItem), 60);
    }

    /**
     * Reads the toolbar's private mMenuView field by reflection and places the badge against the
     * last child of the action menu view. If the field is missing or not accessible, only a
     * warning is logged.
     */
    private static void setBadgePosition(HwToolbar menu, ImageView badgeView, MenuItem menuItem) {
        try {
            Class<? extends HwToolbar> menuClass = menu.getClass();
            Field mMenuView = menuClass.getDeclaredField("mMenuView");
            mMenuView.setAccessible(true);
            Object menuView = mMenuView.get(menu);
            if (menuView instanceof ActionMenuView) {
                ActionMenuView menuViews = (ActionMenuView) menuView;
                final int childCount = menuViews.getChildCount();

                // With no menu children there is nothing to anchor to, and the badge keeps its
                // current visibility.
                if (childCount <= 0) {
                    return;
                }
                final View menuView1 = menuViews.getChildAt(childCount - 1);
                if (menuView1 == null) {
                    return;
                }

                int[] icon = new int[2];
                menuView1.getLocationInWindow(icon);
                int menuXLocation = icon[0];
                int menuYLocation = icon[1];
                int menuWidth = menuView1.getWidth();
                badgeView.setVisibility(View.VISIBLE);
                int statusBarHeight = ScreenUtils.getStatusBarHeight();
                ViewGroup.LayoutParams layoutParams = badgeView.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams relativeLayoutParams
                            = (RelativeLayout.LayoutParams) layoutParams;
                    // The badge start margin sits 12 dp inside the item's right edge. For example,
                    // x = 900, width = 48 and 12 dp = 36 px at 3x density give 912. The top margin
                    // converts the window y to below the status bar and adds 8 dp: y = 100, status
                    // bar 80, 8 dp = 24 px gives 44.
                    relativeLayoutParams.setMarginStart(
                            menuXLocation + menuWidth - RecorderUtils.dip2px(12));
                    relativeLayoutParams.topMargin = menuYLocation - statusBarHeight
                            + RecorderUtils.dip2px(8);
                    // The badge background icon is only set when the badge's layout params are
                    // RelativeLayout params. With any other parent the badge is made visible but
                    // not moved.
                    menuItem.setIcon(R.drawable.badge_bg);
                }
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            HwLog.warn(TAG, "get field mMenuView failed");
        }
    }

    public static void hideBadgeView(ImageView badgeView, MenuItem menuItem) {
        if (badgeView == null) {
            HwLog.error(TAG, "hideBadgeView: badgeView == null");
            return;
        }
        // Hiding also clears the menu item's icon, undoing what setBadgePosition set.
        badgeView.setVisibility(View.GONE);
        if (menuItem != null) {
            menuItem.setIcon(null);
        }
    }

    public static void setMenuItemVisibility(MenuItem menuItem, boolean visibility) {
        if (menuItem != null) {
            menuItem.setVisible(visibility);
        }
    }

    public static void setMenuItemEnable(MenuItem menuItem, boolean enable) {
        if (menuItem != null) {
            menuItem.setEnabled(enable);
        }
    }

    /**
     * A null activity counts as not destroyed, so callers that only proceed when this is false
     * will still continue for null.
     */
    public static boolean isActivityDestroyed(FragmentActivity activity) {
        if (activity != null) {
            return activity.isDestroyed();
        }
        return false;
    }

    public static boolean isNeedToDismiss(AlertDialog renameDialog) {
        return renameDialog != null && renameDialog.isShowing();
    }

    /**
     * position is the row tapped in the share dialog: 0 shares audio files, 1 shares text, 2
     * shares a word document. Any other value only logs.
     */
    public static void sendShareFile(int position, FragmentActivity activity, RecordListThreadAdapter adapter,
                                     RecordListViewModel viewModel, boolean isConversionTextShow) {
        if (activity == null || adapter == null || viewModel == null) {
            HwLog.warn(TAG, "sendShareFile: activity is null");
            return;
        }
        FileInfo fileInfo = adapter.getSelectedInfo().orElse(null);
        if (fileInfo == null) {
            HwLog.warn(TAG, "sendShareFile: fileInfo is null");
            return;
        }
        if (position == 0) { // share file, 0 is type of share file
            HiAnalyticsReporter.reportClickShareRecord();
            // Selected URIs are collected on the common fork-join pool. Posting through the main
            // handler as the executor makes the intent start back on the UI thread.
            CompletableFuture.supplyAsync(adapter::getSelectedUris).thenApplyAsync(el -> {
                startAnotherApplication(el, adapter, viewModel, activity);
                return el;
            }, AppExecutors.mainHandler()::post);
        } else if (position == 1) { // share text, 1 is type of share text
            HiAnalyticsReporter.reportClickShareText();
            // Text sharing needs a speech flag of exactly 2, a false result from
            // checkSpeechTextLines for the file, and isConversionTextShow. If any of these fails,
            // the tap does nothing beyond the analytics report.
            if (fileInfo.getSpeechFlag() == 2L) {
                if (!ShareCommon.checkSpeechTextLines(fileInfo.getFilePath())) {
                    if (isConversionTextShow) {
                        HwReporter.shareSpeechContent(false);
                        ShareCommon.shareText(activity, fileInfo, 1, false);
                    }
                }
            }
        } else if (position == 2) { // share word, 2 is type of share word
            HiAnalyticsReporter.reportClickShareWord();
            // Word sharing has no checkSpeechTextLines step; it needs only the speech flag value 2
            // and isConversionTextShow.
            if (fileInfo.getSpeechFlag() == 2L) {
                if (isConversionTextShow) {
                    HwReporter.shareSpeechContent(true);
                    ShareCommon.shareText(activity, fileInfo, 2, false);
                }
            }
        } else {
            HwLog.info(TAG, "sendShareFile: Do nothing.");
        }
    }

    public static void startAnotherApplication(ArrayList<Uri> uris, RecordListThreadAdapter adapter,
                                               RecordListViewModel viewModel, FragmentActivity activity) {
        if (activity == null || adapter == null || viewModel == null) {
            HwLog.warn(TAG, "startAnotherApplication : the input is null.");
            return;
        }
        // An empty URI list returns before any intent is built, because EXTRA_STREAM would have
        // nothing to carry.
        if (uris == null || uris.size() == 0) {
            HwLog.warn(TAG, "startAnotherApplication : the input uris is null or the"
                    + " uris size is zero.");
            return;
        }
        HwLog.info(TAG, "startAnotherApplication : uris = " + uris);
        // More than one URI switches to ACTION_SEND_MULTIPLE with a parcelable list. A single URI
        // uses ACTION_SEND with one stream, and only that case updates the fold flags. Both cases
        // use the same MIME type.
        boolean isShareMultipleFile = uris.size() > 1;
        Intent intent = new Intent(isShareMultipleFile ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        if (isShareMultipleFile) {
            intent.setType("audio/amr");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.setType("audio/amr");
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            handleFoldFlag(adapter, viewModel);
        }
        intent.putExtra("FromRecoderShare", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser is started with NEW_TASK and a boolean extra marking the share as coming
        // from the recorder.
        ActivityUtils.startActivity(activity, Intent.createChooser(intent, AppUtils.getString(R.string.share)));
    }

    /**
     * Only in single-select mode: fold flag value 32 is added when the first selected path
     * resolves to a file other than the view model's current file.
     */
    private static void handleFoldFlag(RecordListThreadAdapter adapter, RecordListViewModel viewModel) {
        if (!adapter.isMultiSelectMode()) {
            getFirstFromSet(adapter.selectItems()).ifPresent(el -> {
                FileInfo info = viewModel.getFileInfo(el);
                if (!viewModel.equalsCurrentFileInfo(info)) {
                    viewModel.addFoldFlag(32);
                }
            });
        }
    }

    public static void changeDialogField(AlertDialog dialog, boolean isShow) {
        RecordEditCommon.changeDialogField(dialog, isShow);
    }

    /**
     * For the first path in the set, and only when it is not the current file, fold flag value 128
     * is set while playing and cleared otherwise. An empty set changes nothing.
     */
    public static void handleDeleteFlag(Set<String> filePathList, boolean isPlaying, RecordListViewModel viewModel) {
        if (filePathList == null || viewModel == null) {
            HwLog.warn(TAG, "handleDeleteFlag : param is null");
            return;
        }
        getFirstFromSet(filePathList).ifPresent(el -> {
            FileInfo info = viewModel.getFileInfo(el);
            if (!viewModel.equalsCurrentFileInfo(info)) {
                if (isPlaying) {
                    viewModel.addFoldFlag(128);
                } else {
                    viewModel.removeFoldFlag(128);
                }
            }
        });
    }

    /**
     * Returns true only when the view model is in play-only mode, exactly one item is selected,
     * that item is the current file, and the activity implements RedirectCallback. The callback
     * then handles the delete, and false leaves it to the caller.
     */
    public static boolean redirectDeleteEventToVisualFragment(FragmentActivity activity, RecordListViewModel viewModel,
                                                              RecordListThreadAdapter adapter) {
        if (activity == null || viewModel == null || adapter == null) {
            HwLog.warn(TAG, "redirectDeleteEventToVisualFragment : param is null");
            return false;
        }
        if (!viewModel.isPlayOnly()) {
            return false;
        }
        Set<String> fileInfos = adapter.selectItems();
        if (fileInfos == null || fileInfos.size() != 1) {
            return false;
        }
        // map resolves the selected path to its FileInfo and filter keeps it only if it is the
        // current file, so a different selected file ends up null.
        FileInfo fileInfo = getFirstFromSet(fileInfos).map(viewModel::getFileInfo).filter(viewModel::equalsCurrentFileInfo)
                .orElse(null);
        if (fileInfo != null && activity instanceof RedirectCallback) {
            ((RedirectCallback) activity).onDeleted(fileInfo);
            return true;
        }
        return false;
    }

    /**
     * Speech-to-text is available only for a non-empty path whose file name has a supported format
     * and which neither recognition helper is currently working on.
     */
    public static boolean isTranslatedAvailable(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File f = new File(filePath);
        boolean recognizing = RecognizeHelperAsr.getInstance().isRecognize(filePath)
                || RecognizeHelper.getInstance().isRecognize(filePath);
        return FileUtils.isSupportRecognize(f.getName()) && !recognizing;
    }

    // 仅支持m4a格式的录音文件
    public static boolean isSupportedRecord(FileInfo info) {
        if (info == null) {
            return false;
        }

        // The format check runs on the file at info's path. Any result other than m4a is logged
        // with the name and speech flag and rejected.
        File file = new File(info.getFilePath());
        if (!AudioUtils.isM4a(file)) {
            HwLog.info(TAG, "translateFile: " + info.getFileName() + "; " + info.getSpeechFlag());
            return false;
        }
        return true;
    }

    public static void setConvertMenuState(boolean isMultipleSelect, MenuItem convertItem,
                                           RecordListThreadAdapter adapter) {
        if (convertItem == null || adapter == null) {
            HwLog.warn(TAG, "setConvertMenuState: param is null");
            return;
        }
        FileInfo fileInfo = adapter.getFirstSelectedItem().orElse(null);
        String audioPaths = "";
        int speechFlag = 0;
        // Only in multi-select, and only when the first selected file's speech flag is below 2,
        // does speechFlag become 1 and the path get checked. Otherwise speechFlag stays 0 and the
        // item ends up disabled.
        if (isMultipleSelect && fileInfo != null && fileInfo.getSpeechFlag() < 2L) {
            audioPaths = fileInfo.getFilePath();
            speechFlag = 1;
        }
        if (!isSupportedRecord(fileInfo)) {
            setMenuItemEnable(convertItem, false);
        } else {
            // Enabling also needs the China-area preference and isTranslatedAvailable for the
            // path, which is false while that file is already being recognized.
            setMenuItemEnable(convertItem, (speechFlag == 1) && PreferenceUtil.isChinaArea()
                    && isTranslatedAvailable(audioPaths));
        }
    }

    /**
     * Returns the found item wrapped so callers can go on configuring it. An id not present in the
     * menu gives empty, and the visibility call is skipped for it.
     */
    public static Optional<MenuItem> setVisibility(Menu menu, int menuItemId, boolean visibility) {
        if (menu == null) {
            HwLog.warn(TAG, "showItemBySelectionMode: menu is null");
            return Optional.empty();
        }
        MenuItem menuItem = menu.findItem(menuItemId);
        setMenuItemVisibility(menuItem, visibility);
        return Optional.ofNullable(menuItem);
    }

    /**
     * Only list-play mode changes anything. The return value is the select-mode flag the caller
     * should keep, which is set to false when the search result list is empty.
     */
    public static boolean initDoSearchShowingFileInfo(List<FileInfo> operateList, boolean isInSelectMode,
                                                      RecordListViewModel viewModel, boolean reinitFlag) {
        if (operateList == null || viewModel == null) {
            HwLog.warn(TAG, "initDoSearchShowingFileInfo: param is null");
            return isInSelectMode;
        }
        if (viewModel.isListPlay()) {
            // An empty result clears the current file only when not in select mode, and it always
            // leaves select mode.
            if (operateList.size() == 0) {
                if (!isInSelectMode) {
                    viewModel.setCurrentFileInfo(null);
                }
                isInSelectMode = false;
            } else if (!viewModel.containsCurrentFile(operateList)) {
                // When the current file is missing from the results, a re-initialisation keeps
                // things as they are. Otherwise the first result becomes current, with the visual
                // view started but no edit and no playback.
                if (reinitFlag) {
                    return isInSelectMode;
                }
                FileInfo fileInfo = operateList.get(0);
                viewModel.setStartParameter(new StartParameter.Builder(fileInfo).setStartVisual(true)
                        .setEnterEdit(false).setShouldPlay(false).build());
                viewModel.setCurrentFileInfo(fileInfo);
            } else {
                HwLog.info(TAG, "initDoSearchShowingFileInfo: do nothing");
            }
        }
        return isInSelectMode;
    }

    public static void onPlayButtonClick(FileInfo fileInfo, RecordListViewModel viewModel, RecordListThreadAdapter adapter) {
        if (fileInfo == null || viewModel == null || adapter == null) {
            HwLog.warn(TAG, "onPlayButtonClick: param is null");
            return;
        }
        // List-only and list-play are checked in turn rather than as else-if branches, so the mode
        // read once here decides which block runs.
        Integer uiMode = viewModel.getUiMode();
        if (UiMode.isListOnly(uiMode)) {
            // In list-only mode the start parameters are set without the visual view and with
            // shouldPlay. The current file is updated and playback is then started or toggled here
            // directly.
            viewModel.setStartParameter(new StartParameter.Builder(fileInfo).setStartVisual(false).setShouldPlay(true).build());
            viewModel.setCurrentFileInfo(fileInfo);
            startPlayBackInternal(fileInfo);
        }
        if (UiMode.isListPlay(uiMode)) {
            // Clicking the already-current file just toggles its playback. Another file is made
            // current with visual start and shouldPlay set, and no PlayController call is made
            // here.
            if (viewModel.equalsCurrentFileInfo(fileInfo)) {
                //点击的是当前录音时，直接切换播放状态
                startPlayBackInternal(fileInfo);
            } else {
                viewModel.setStartParameter(new StartParameter.Builder(fileInfo).setStartVisual(true).setShouldPlay(true).build());
                viewModel.setCurrentFileInfo(fileInfo);
            }
        }
    }

    public static void handleSelectAll(RecordListThreadAdapter adapter) {
        if (adapter == null) {
            HwLog.warn(TAG, "handleSelectAll: adapter is null");
            return;
        }
        // Select-all flips: everything selected leads to all being deselected, otherwise all are
        // selected.
        adapter.selectAll(!adapter.isAllSelected());
        HwReporter.selectAllRecordsFromRecordList();
    }

    public static boolean redirectRenameEventToVisualFragment(FileInfo mFileInfo, String path,
                                                              FragmentActivity activity, RecordListViewModel viewModel) {
        if (mFileInfo == null || path == null || activity == null || viewModel == null) {
            HwLog.warn(TAG, "redirectRenameEventToVisualFragment: param is null");
            return false;
        }
        // Renames are forwarded only in list-play mode and only to an activity that implements
        // RedirectCallback. The callback's own result is returned, so false means the caller
        // should handle the rename itself.
        if (!viewModel.isListPlay()) {
            return false;
        }
        if (activity instanceof RedirectCallback) {
            return ((RedirectCallback) activity).onRenamed(mFileInfo, path);
        }
        return false;
    }

    public static void handleStartAboutActivity(Context context, RecordListViewModel viewModel) {
        if (context != null && viewModel != null) {
            HwReporter.enterAboutPage();
            // Fold flag value 512 is added before the start attempt, so it is set even if the
            // About activity fails to launch.
            viewModel.addFoldFlag(512);
            try {
                context.startActivity(new Intent(context, AboutActivity.class));
            } catch (ActivityNotFoundException | SecurityException e) {
                HwLog.warn(TAG, "handleStartAboutActivity start activity failed.");
            }
        }
    }

    public static Optional<AlertDialog> showShareDialog(FragmentActivity activity, RecordListThreadAdapter adapter,
                                                        Fragment fragment, RecordListViewModel viewModel) {
        if (activity == null || adapter == null || fragment == null || viewModel == null) {
            HwLog.warn(TAG, "showShareDialog: param is null");
            return Optional.empty();
        }
        if (!PermissionUtils.requestStoragePermission(activity)) {
            HwLog.warn(TAG, "showShareDialog: no storage permission");
            return Optional.empty();
        }
        // The share-from-menu report is sent once permission is granted, before it is known
        // whether a file is selected.
        HwReporter.shareFromMenu();
        FileInfo fileInfo = adapter.getSelectedInfo().orElse(null);
        if (fileInfo == null) {
            HwLog.warn(TAG, "showShareDialog: fileInfo is null");
            return Optional.empty();
        }
        // isConversionTextShow is computed once, here, and captured both by the dialog's list
        // adapter and by the click handler. The rows shown and the share actions therefore agree.
        boolean isConversionTextShow = ShareCommon.isShareSpeechTextEnabled(fileInfo);
        ShareCommon.ShareDialogListAdapter stringAdapter = new ShareCommon.ShareDialogListAdapter(fragment,
                fileInfo.getFilePath(), isConversionTextShow);
        return Optional.ofNullable(new AlertDialog.Builder(activity)
                .setAdapter(stringAdapter, (dialog, which) -> {
                    sendShareFile(which, activity, adapter, viewModel, isConversionTextShow);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, (d, w) -> {
                    HiAnalyticsReporter.reportClickShareCancel();
                    d.dismiss();
                }).show());
    }

    public static void translateFile(FragmentActivity activity, FileInfo fileInfo, RecordVisualViewModel viewModel) {
        HwLog.info(TAG, "translateFile");
        if (activity == null || fileInfo == null || viewModel == null) {
            HwLog.warn(TAG, "translateFile: activity or file info or viewModel is null !");
            return;
        }
        // Non-m4a files return before anything is reported or started. The final true argument is
        // passed through to the view model unchanged.
        if (!isSupportedRecord(fileInfo)) {
            return;
        }
        HwReporter.translateFileFromSplitMenu();
        viewModel.translateFileIfNotChild(activity, fileInfo, true);
    }

    public static AlertDialog showLoginDialog(FragmentActivity activity, RecordVisualViewModel viewModel,
                                              FileInfo fileInfo) {
        if (activity == null || viewModel == null || fileInfo == null) {
            HwLog.warn(TAG, "showLoginDialog: param is null");
            return null;
        }
        View messageView = activity.getLayoutInflater().inflate(R.layout.view_account_dialog, null);
        // The positive button starts a login. Only a result code of 0 with non-null data retries
        // translateFile for the same file, and every other result is dropped silently.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(messageView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.dialog_to_sign, (dialog1, which) -> viewModel.login(true,
                        (resultCode, resultData) -> {
                            if (resultCode == 0 && resultData != null) {
                                translateFile(activity, fileInfo, viewModel);
                            }
                        })).create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog onShowFileDetail(Context context, RecordListThreadAdapter adapter,
                                               FragmentActivity activity) {
        // The detail view is reported before the arguments are checked, so it is counted even when
        // nothing is shown.
        HwReporter.showRecordDetail();
        if (context == null || adapter == null || activity == null) {
            HwLog.warn(TAG, "onShowFileDetail: param is null");
            return null;
        }
        FileInfo fileInfo = adapter.getFirstSelectedItem().orElse(null);
        if (fileInfo == null) {
            HwLog.warn(TAG, "onShowFileDetail: fileInfo is null");
            return null;
        }
        // The dialog is shown only if it is not already showing and the activity is not destroyed.
        // It is returned either way, so a dialog created for a destroyed activity is handed back
        // without being shown.
        AlertDialog d = RecorderUtils.createRecordDetailDialog(context, fileInfo.getFilePath(), null);
        if (d != null && !d.isShowing()) {
            if (!isActivityDestroyed(activity)) {
                d.show();
            }
        }
        return d;
    }

    public static FileInfo clickConvertMenu(FragmentActivity activity, RecordVisualViewModel viewModel,
                                            RecordListThreadAdapter adapter) {
        if (activity == null || adapter == null || viewModel == null) {
            HwLog.warn(TAG, "clickConvertMenu: param is null");
            return null;
        }
        // Uses the private list-order lookup below rather than the adapter's own first-selected
        // item, so the file picked is the first selected one in display order.
        FileInfo fileInfo = getFirstSelectedItem(adapter).orElse(null);
        if (fileInfo == null) {
            HwLog.warn(TAG, "clickConvertMenu: fileInfo is null");
        } else {
            // A speech flag of 2 or more gets a done toast instead of a new conversion. The
            // returned FileInfo is the one acted on, or null when nothing is selected.
            if (fileInfo.getSpeechFlag() >= 2L) {
                ToastUtils.showLong(activity, R.string.recording_to_text_done);
            } else {
                translateFile(activity, fileInfo, viewModel);
            }
        }
        return fileInfo;
    }

    /**
     * Walks the adapter's file list in order and returns the first non-null entry whose path is in
     * the selected set. A null list gives empty.
     */
    private static Optional<FileInfo> getFirstSelectedItem(RecordListThreadAdapter adapter) {
        List<FileInfo> allFileInfo = adapter.getFileInfoList();
        Set<String> selectItems = adapter.selectItems();
        if (allFileInfo == null) {
            return Optional.empty();
        }
        return allFileInfo.stream().filter(el -> el != null && selectItems.contains(el.getFilePath()))
                .limit(1).findFirst();
    }

    private static void startPlayBackInternal(FileInfo fileInfo) {
        if (fileInfo == null) {
            HwLog.error(TAG, "startPlayBackInternal fileInfo == null");
            return;
        }
        HwLog.info(TAG, "startPlayBackInternal");
        String tempPath = fileInfo.getFilePath();
        String playingFilePath = PlayController.getInstance().getPlayingFilePath();
        int playState = PlayController.getInstance().getPlayingState();
        HwLog.info(TAG, "playingFilePath = " + playingFilePath + "; tempPath = " + tempPath);
        HwLog.info(TAG, "playState = " + playState);

        // The AMR flag is true when getRecordType returns 0 and is only used in the reports.
        boolean isAmrType = RecorderUtils.getRecordType(tempPath) == 0;

        startPlayBackImpl(playingFilePath, tempPath, isAmrType, playState);
    }

    /**
     * For the file already loaded in the player, states 1 and 2 go through doPauseResume, and
     * states 0, 3 and 4 restart the file with startPlayback. Any other state does nothing. A
     * different file, or no playing path, always starts playback fresh.
     */
    private static void startPlayBackImpl(String playingFilePath, String tempPath, boolean isAmrType, int playState) {
        if (playingFilePath != null && playingFilePath.equals(tempPath)) {
            if (playState == 1) {
                HwReporter.pausePlaybackFromList(isAmrType);
                PlayController.getInstance().doPauseResume();
            } else if (playState == 2) {
                HwReporter.startPlaybackFromList(isAmrType);
                PlayController.getInstance().doPauseResume();
            } else if (playState == 0) {
                HwReporter.startPlaybackFromList(isAmrType);
                HwReporter.reportPlaySingleAudio();
                PlayController.getInstance().startPlayback(tempPath);
            } else if (playState == 3) {
                // Here need re-play the file
                HwReporter.reportPlaySingleAudio();
                HwReporter.startPlaybackFromList(isAmrType);
                PlayController.getInstance().startPlayback(tempPath);
            } else if (playState == 4) {
                HwReporter.reportPlaySingleAudio();
                HwReporter.startPlaybackFromList(isAmrType);
                PlayController.getInstance().startPlayback(tempPath);
            } else {
                HwLog.debug(TAG, "startPlayBackImpl: do nothing");
            }
        } else {
            HwReporter.reportPlaySingleAudio();
            HwReporter.startPlaybackFromList(isAmrType);
            PlayController.getInstance().startPlayback(tempPath);
        }
    }

    public static void initInkDeviceSituation(Fragment fragment, ShadowImageView bottomBarPlayIcon) {
        if (fragment == null || bottomBarPlayIcon == null) {
            HwLog.warn(TAG, "initInkDeviceSituation -> param is null");
            return;
        }
        // On e-ink devices the play button gets its own icon, and its shadow, pressed shadow and
        // cover all use one transparent colour. Other devices keep their defaults.
        if (InkDeviceUtils.isInkScreenDevice()) {
            bottomBarPlayIcon.setImageResource(R.drawable.btn_play_ink);
            try {
                int colorId = fragment.getResources().getColor(com.huawei.hms.ads.base.R.color.hiad_transparent);
                bottomBarPlayIcon.setShadowColor(colorId);
                bottomBarPlayIcon.setPressedShadowColor(colorId);
                bottomBarPlayIcon.setCoverColor(colorId);
            } catch (Resources.NotFoundException e) {
                HwLog.warn(TAG, "initInkDeviceSituation -> No this transparent color");
            }
        }
    }

    public static void showListHead(int callRecordCount, RecordListThreadAdapter adapter) {
        if (adapter == null) {
            HwLog.warn(TAG, "showListHead -> param is null");
            return;
        }
        // Without storage permission the call-record entrance is hidden and the method returns
        // before notifyDataSetChanged, so the list is not refreshed on that path.
        if (!PermissionUtils.hasStoragePermission(AppUtils.getApp())) {
            adapter.setShowCallEntrance(false);
            return;
        }
        // The entrance appears only for a positive count and when listMode is not 1. The count is
        // set only when it is shown.
        if (callRecordCount > 0 && adapter.listMode() != 1) {
            adapter.setShowCallEntrance(true);
            adapter.setCallRecordNumber(callRecordCount);
        } else {
            adapter.setShowCallEntrance(false);
        }
        adapter.notifyDataSetChanged();
    }

    public static void suitableForAging(SearchView mSearchView, AppbarCompat appbarCompat, ListView mRecordListView) {
        if (mSearchView == null) {
            HwLog.warn(TAG, "suitableForAging -> param is null");
            return;
        }
        // The listener runs after layout, because the search view's height is only known once it
        // has been measured.
        mSearchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // If any captured view is null the method returns before removing the listener, so
                // it stays registered and returns again on each later layout pass.
                if (appbarCompat == null || mSearchView == null || mRecordListView == null) {
                    HwLog.warn(TAG, "suitableForAging -> inner param is null");
                    return;
                }
                // Removed before the adjustments, so that the layout requests made below do not
                // run this listener again.
                mSearchView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 获取合适的SearchView的高度
                int searchViewHeight = mSearchView.getHeight();
                LinearLayout searchViewHolder = appbarCompat.getSearchViewHolder();
                RelativeLayout closeSearchView = appbarCompat.getCloseSearchView();
                // A zero or negative height means the search view has no size yet, so nothing is
                // adjusted.
                if (searchViewHolder == null || closeSearchView == null
                        || searchViewHeight <= 0) {
                    return;
                }
                ViewGroup.LayoutParams leftHolderLayoutParams = searchViewHolder.getLayoutParams();
                ViewGroup.LayoutParams rightCloseLayoutParams = closeSearchView.getLayoutParams();
                // The holder and close button heights are set to the search view's height only
                // when both sit in RelativeLayouts. The list is then laid out again to pick up the
                // new heights.
                if (leftHolderLayoutParams instanceof RelativeLayout.LayoutParams
                        && rightCloseLayoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) leftHolderLayoutParams;
                    RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) rightCloseLayoutParams;

                    // 调整SearchHolder和关闭搜索按钮的高度
                    leftLayoutParams.height = searchViewHeight;
                    rightLayoutParams.height = searchViewHeight;
                    searchViewHolder.setLayoutParams(leftLayoutParams);
                    closeSearchView.setLayoutParams(rightLayoutParams);
                    mRecordListView.requestLayout();
                }

                HwScrollbarView hwScrollbarView = appbarCompat.getScrollbarView();
                if (hwScrollbarView != null) {
                    // 调整侧边栏的位置
                    ViewKt.setMarginTop(hwScrollbarView, searchViewHeight);
                    hwScrollbarView.requestLayout();
                }
            }
        });
    }

    /**
     * Returns the scale mode the caller should keep. Passing the returned value back in is what
     * stops the text from being scaled twice.
     */
    public static AdaptAgingUtils.ScaleMode adaptSearchEditTextForAging(AppbarCompat appbarCompat,
            AdaptAgingUtils.ScaleMode compatStatus, Context context) {
        if (context == null || appbarCompat == null || compatStatus == null) {
            HwLog.warn(TAG, "adaptSearchEditTextForAging -> context is null");
            return compatStatus;
        }
        EditText editText = appbarCompat.getSearchViewEditText();
        if (editText == null) {
            HwLog.warn(TAG, "adaptSearchEditTextForAging -> editText is null");
            return compatStatus;
        }
        // Once the search text has already been set for SUPER_LARGE_MODE_3 it is left alone, since
        // repeating the division would shrink it again.
        if (compatStatus == AdaptAgingUtils.ScaleMode.SUPER_LARGE_MODE_3) {
            return compatStatus;
        }
        AdaptAgingUtils.ScaleMode scaleMode = AdaptAgingUtils.getScaleMode(context);
        if (scaleMode == AdaptAgingUtils.ScaleMode.SUPER_LARGE_MODE_3) {
            float originTextSize = editText.getTextSize();
            float factor = AdaptAgingUtils.getFontScale(context);
            // The current size is divided by the font scale and doubled, giving twice the unscaled
            // size. For example, 48 px at font scale 3.0 becomes 32 px. A zero factor skips
            // resizing, but the new mode is still returned.
            if (!MathCompute.floatEquals(factor, 0.0f)) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, originTextSize / factor * 2.0f);
            }
            return scaleMode;
        }
        return compatStatus;
    }

    public static void updateTagList(TagListFragment tagListFragment) {
        if (tagListFragment == null) {
            HwLog.error(TAG, "Tag list fragment is null");
            return;
        }
        ListAdapter tagAdapter = tagListFragment.getListAdapter();
        // Any other adapter type is left as it is, with no refresh or scroll.
        if (tagAdapter instanceof TagAdapter) {
            ((TagAdapter) tagAdapter).setUseAddAnim(true);
            ((TagAdapter) tagAdapter).closeAllItems();
            tagListFragment.notifyDataSetChanged();
            tagListFragment.scrollToLastAddedTag();
        }
    }

    public static void updateFilePathInSpeechFragment(CustomViewPager viewPager, String filePathInside) {
        if (viewPager == null) {
            HwLog.error(TAG, "updateFilePathInSpeechFragment -> ViewPager is null");
            return;
        }
        SpeechFragment sFragment = RecorderVisualHelper.getSpeechFragment(viewPager);
        if (sFragment != null) {
            // The path is also written into the fragment's arguments under play_id, so a fragment
            // rebuilt from its arguments would see the new file. After that the live fragment's
            // path is updated and its text and tags are reloaded.
            Bundle bundle = sFragment.getArguments();
            if (bundle != null) {
                bundle.putString("play_id", filePathInside);
            }
            sFragment.updateFilePath(filePathInside);
            sFragment.restartLoader();
            sFragment.reloadTextTag();
        }
    }

    public static void prepareSortMenu(MenuItem sortMenu, boolean recordNumGreaterThanZero,
                                       boolean hasUnderWindowAcrossMode) {
        if (sortMenu == null) {
            HwLog.error(TAG, "prepareSortMenu -> item is null");
            return;
        }
        // The direction-specific sort icon is set first. The across-window branch below can then
        // clear it.
        sortMenu.setIcon(RecorderUtils.isLayoutRtl() ? R.drawable.ic_menu_sort_rtl : R.drawable.ic_menu_sort);
        if (recordNumGreaterThanZero) {
            setMenuItemVisibility(sortMenu, true);
            setMenuItemEnable(sortMenu, true);
            // In across-window mode the icon is removed and the show-as-action setting is left
            // unchanged; otherwise the item is always shown as an action.
            if (hasUnderWindowAcrossMode) {
                // 清除菜单icon
                sortMenu.setIcon(null);
            } else {
                sortMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } else {
            // With no records the item is only hidden, and its enabled state is left as it was.
            setMenuItemVisibility(sortMenu, false);
        }
    }

    public static int getRenamedPosition(List<FileInfo> list, RecordListThreadAdapter adapter,
                                         FileInfo mFileInfo) {
        if (mFileInfo == null || adapter == null || list == null) {
            HwLog.error(TAG, "getRenamedPosition -> param is null");
            return -1;
        }
        // Adapter positions start 1 past list indices, plus 1 more when the call-record entrance
        // row is shown. For example, a match at index 3 with the entrance shown returns 5.
        // Matching is by file name, and -1 means not found.
        int startPosition = 1;
        if (adapter.isShowCallEntrance()) {
            startPosition++;
        }
        int len = list.size();
        for (int pos = 0; pos < len; pos++) {
            FileInfo info = list.get(pos);
            if (Objects.equals(mFileInfo.getFileName(), info.getFileName())) {
                return pos + startPosition;
            }
        }
        return -1;
    }

    public static View addFootView(Context context, ListView listView) {
        if (context == null || listView == null) {
            HwLog.error(TAG, "addFootView -> param is null");
            return null;
        }
        View footView = null;
        // A footer is added only when the list has none, and the method returns null when one
        // already exists. The spacer is as tall as the record start button, which lets the last
        // rows scroll clear of the button.
        if (listView.getFooterViewsCount() == 0) {
            footView = new View(context);
            footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AppUtils.getResources().getDimensionPixelSize(R.dimen.record_start_button_height)));
            listView.addFooterView(footView);
            footView.setClickable(false);
            footView.setVisibility(View.INVISIBLE);
            // The listener returns true, so touches landing on the invisible spacer are consumed
            // there.
            footView.setOnTouchListener((view, event) -> true);
        }
        return footView;
    }

    public static boolean isSearchViewNeedHide(Context context, Activity activity) {
        if (context == null || activity == null) {
            HwLog.error(TAG, "isSearchViewNeedHide -> param is null");
            return false;
        }
        // Landscape pads never hide the search view. Elsewhere it is hidden only when in
        // multi-window and split-screen mode and getSplitScreenMode, given the pixel height and
        // width, returns 30.
        if (ScreenUtils.isPad() && ScreenUtils.isDeviceLandscape()) {
            return false;
        }
        Resources resources = context.getResources();
        Configuration c = resources.getConfiguration();
        return ScreenUtils.isInHwMultiWindowMode(activity) && ScreenUtils.isInHwSplitScreenMode(activity)
                && ScreenUtils.getSplitScreenMode(RecorderUtils.dip2px(c.screenHeightDp), RecorderUtils.dip2px(c.screenWidthDp)) == 30;
    }

    public static void showSideCover(View view, RecordListViewModel viewModel) {
        if (view == null || viewModel == null) {
            HwLog.error(TAG, "showSideCover -> param is null");
            return;
        }
        View sideView = view.findViewById(R.id.side_cover);
        // The side cover is only ever made visible here, never hidden: not on foldables and not in
        // list-play mode.
        if (sideView != null && !ScreenUtils.isFoldableDevice()) {
            if (UiMode.isListPlay(viewModel.getUiMode())) {
                return;
            }
            sideView.setVisibility(View.VISIBLE);
        }
    }

    public static boolean dismissRecorderEditorGuide(RecorderEditorGuide dialog) {
        // Returns true only when a visible guide was dismissed, so callers can tell whether this
        // call closed it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    public static AudioSampler setWaveformVolumes(String filePath, String tempFilePath,
                                                  AudioSampler audioSampler,
                                                  WaveformPlayAndEditorSurfaceView waveformBackgroundPlayView) {
        // An invalid main path returns the existing sampler untouched and still running.
        if (!FileUtils.checkFilePath(filePath)) {
            HwLog.error(TAG, "setWaveformVolumes checkFilePath");
            return audioSampler;
        }

        // The old sampler is stopped before its replacement is built. The caller must keep the
        // returned sampler, since the old one is no longer running.
        if (audioSampler != null) {
            audioSampler.stop();
        }
        AudioSampler sampler = AudioSamplers.of(Arrays.asList(filePath, tempFilePath));

        // The waveform view receives the new sampler on the common fork-join pool, so this method
        // returns before the volumes are applied.
        CompletableFuture.runAsync(() -> {
            if (waveformBackgroundPlayView != null) {
                waveformBackgroundPlayView.setVolumes(sampler);
            }
        });

        return sampler;
    }
}
