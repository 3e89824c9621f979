/*
 * Shows the tags of one recording in a list and keeps the tag nearest the playback position
 * highlighted. It does this with a runnable on the main handler that reposts itself from onResume
 * until onPause or onDestroyView. Clicking a tag opens a rename dialog; when picture tags are
 * supported, the dialog can also capture or drop a picture, and the camera result returns through
 * onActivityResult. Deleting a tag removes its image files, notifies the player, the card manager
 * and the shared TagRepo.INSTANCE, then starts a background backup of the remaining tags.
 * mCurFilePath, mTagRenameDialog, mCurHandleTag and mTemBitmap are shared between the dialog, the
 * camera listener, the async loader and the activity result. The adapter must exist before
 * listeners are added or a refresh runs.
 */
package com.huawei.soundrecorder.widget.taglist.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.speech.model.SpeechManager;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.EditTextInputFilter;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.visual.ImageMemoryCacheManager;
import com.android.soundrecorder.visual.MultiTag;
import com.android.soundrecorder.visual.VisualRecorderUtils;
import com.android.soundrecorder.widget.RecorderListView;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.RecordCardsRefreshManager;
import com.huawei.soundrecorder.observer.FragmentWidthObserver;
import com.huawei.soundrecorder.util.HwReporter;
import com.huawei.soundrecorder.util.UiUtils;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/**
 * The adapter calls back into onDelete and getScene through TagAdapter.Callback, so deletions
 * triggered from a row end up here.
 */
public class TagListFragment extends ListFragment implements TagAdapter.Callback {
    private static final String TAG = "TagListFragment";
    /**
     * Read once when the class loads; every picture-tag branch in the dialog, camera and
     * activity-result code depends on it.
     */
    private static final boolean IS_SUPPORT_PIC_TAG = AppUtils.isSupportPictureTag();
    /**
     * An empty path makes refresh and startBackupTags return without doing anything.
     */
    private String mCurFilePath = "";
    private EditText mRenameEditText;

    private TagAdapter mTagAdapter;
    /**
     * True after a tick in which playback was running; the first idle tick clears the active
     * highlight once and resets it to false, so later idle ticks do not redraw the list again.
     */
    private boolean mIsEndLoopUpdated = true;
    private AlertDialog mTagRenameDialog;

    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Passed to HwReporter for rename events and returned by getScene; it starts at 1 until
     * setCurrentScene changes it.
     */
    private int mCurrentScene = 1;
    private boolean mIsTakingPicture;
    private MultiTag mCurHandleTag;
    /**
     * Holds the last thumbnail shown in the rename dialog, so a camera return without a new
     * picture can put it back in the preview.
     */
    private Bitmap mTemBitmap = null;
    private ScrollView mScrollView;
    private HwScrollbarView mScrollbarView;

    private int mItemPaddingLeft;
    private int mItemPaddingRight;
    private HwColumnSystem mHwColumnSystem;
    private View mRootView;

    /**
     * Polls every 500 ms while playing and every 800 ms otherwise; onResume posts it and onPause
     * removes it, so it never runs while the fragment is paused.
     */
    private Runnable mJumpToTagRunnable = new Runnable() {
        @Override
        public void run() {
            if (PlayController.getInstance().isPlaying()) {
                long position = PlayController.getInstance().getPlayingPosition();
                AdjacentTags adjacentTags = TagRepo.INSTANCE.getAdjacentTags(position);
                MultiTag toActiveTag = null;
                int index = 0;
                // The left neighbour is preferred over the right one; when neither exists,
                // toActiveTag stays null and jumpActiveTagIfNeed returns without changes.
                if (adjacentTags.getLeft() != null) {
                    toActiveTag = adjacentTags.getLeft();
                    index = adjacentTags.getLeftPosition();
                } else if (adjacentTags.getRight() != null) {
                    toActiveTag = adjacentTags.getRight();
                    index = adjacentTags.getRightPosition();
                } else {
                    HwLog.info(TAG, "Just has 1 tag, will not jump to a tag.");
                }

                jumpActiveTagIfNeed(toActiveTag, index);
                mIsEndLoopUpdated = true;
                mMainHandler.postDelayed(mJumpToTagRunnable, 500);
            } else {
                if (mIsEndLoopUpdated) {
                    mIsEndLoopUpdated = false;
                    mTagAdapter.setCurrentActiveTime(0);
                    notifyDataSetChanged();
                }
                mMainHandler.postDelayed(mJumpToTagRunnable, 800);
            }
        }
    };

    /**
     * Acts only when the tag is not already active and the playhead has reached its start. For
     * example, a right-hand tag starting at 5000 ms while playing at 3000 ms is skipped until
     * playback passes 5000.
     */
    private void jumpActiveTagIfNeed(MultiTag tag, int index) {
        if (tag == null) {
            return;
        }

        long position = PlayController.getInstance().getPlayingPosition();
        long tagStartTime = tag.getStartInSession();
        if (mTagAdapter.getCurrentActiveTime() != tagStartTime && position >= tagStartTime) {

            mTagAdapter.setCurrentActiveTime(tag.getStartInSession());
            notifyDataSetChanged();

            ListView listView = getListView();
            // Item height is taken from the first laid-out child, so rows are assumed to share one
            // height; with no children there is nothing to measure and the list is only refreshed.
            if (listView.getChildCount() > 0) {
                int listHeight = listView.getHeight();
                int itemViewHeight = listView.getChildAt(0).getMeasuredHeight();

                // Scrolls only when the new active row is off screen, so a visible highlight never
                // moves the list.
                if (index < listView.getFirstVisiblePosition() || index > listView.getLastVisiblePosition()) {

                    int location = index;
                    // Places the row so that the rest of the list fills the screen. Example:
                    // height 1000, 10 items, index 7, row height 120 gives 1000 - 3*120 = 640 px
                    // from the top; a negative result means many rows follow, so the row is pinned
                    // at the top.
                    int offset = listHeight - (mTagAdapter.getCount() - location) * itemViewHeight;

                    if (offset < 0) {
                        offset = 0;
                    }

                    listView.smoothScrollToPositionFromTop(location, offset, 500);
                }
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The path is stored under "play_id" and read back in onActivityCreated.
     */
    public static TagListFragment newInstance(String path) {
        TagListFragment taglistFragment = new TagListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("play_id", path);
        taglistFragment.setArguments(bundle);
        return taglistFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here and reconfigured on each width change to supply the suggested content
        // width.
        mHwColumnSystem = new HwColumnSystem(getContext(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tag_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view.findViewById(R.id.tag_root_view);
        mScrollbarView = view.findViewById(R.id.scrollbar);
        ListView listView = getListView();
        listView.setDividerHeight(0);
        if (mScrollbarView != null) {
            HwScrollbarHelper.bindListView(listView, mScrollbarView);
        }
        // Only a scroll view set through setScrollView before this point reaches the list.
        if (listView instanceof RecorderListView) {
            ((RecorderListView) listView).setScrollView(mScrollView);
        }
        // Bound to the view lifecycle, so width callbacks stop when the view is destroyed.
        FragmentWidthObserver.create(getViewLifecycleOwner(), view)
                .setOnWidthChangeListener((width) -> { onFragmentWidthChanged(width); })
                .observe();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter exists only from here on, which is why other methods null-check mTagAdapter;
        // insets stored earlier by displaySafeInsets are applied now.
        mTagAdapter = new TagAdapter(getActivity(), this);
        mTagAdapter.setDisplaySafeInsets(mItemPaddingLeft, mItemPaddingRight);
        setListAdapter(mTagAdapter);

        if (getArguments() != null) {
            // Overwrites any path set through setCurFilePath before this point.
            mCurFilePath = getArguments().getString("play_id");
        }

        // addListeners registers on mTagAdapter, so it must run after the adapter is created.
        addListeners();
        refresh();
        notifyDataSetChanged();
        HwLog.debug(TAG, "Init Finished !");
    }

    /**
     * Centres the content by padding both sides equally. Example: width 1200, suggested width
     * 1000, margins 40 and 20 give (1200-1000-40-20)/2 = 70 px on each side.
     */
    private void onFragmentWidthChanged(int fragmentWidth) {
        if (mRootView == null || mHwColumnSystem == null) {
            HwLog.warn(TAG, "onFragmentWidthChanged: null objects");
            return;
        }
        Context context = getContext();
        if (context == null) {
            HwLog.warn(TAG, "onFragmentWidthChanged: context is null");
            return;
        }
        float pixelDensity = context.getResources().getDisplayMetrics().density;
        mHwColumnSystem.updateConfigation(context, fragmentWidth,
                ScreenUtils.getWindowHeight(), pixelDensity);
        // Both extra margins come from theme attributes by numeric id and default to 0 when
        // absent.
        float stabilityMargin = AppUtils.getDimenByAttributeId(context, 33620168, 0);
        float curvedEdgeMargin = AppUtils.getDimenByAttributeId(context, 33620170, 0);
        float margin = (fragmentWidth - mHwColumnSystem.getSuggestWidth()
                - stabilityMargin - curvedEdgeMargin) / 2;
        mRootView.setPaddingRelative((int) margin, 0, (int) margin, 0);
    }

    public void notifyDataSetChanged() {
        // A call from another thread is only logged; the adapter is still notified.
        if (!AppUtils.isMainThread()) {
            HwLog.error(TAG, "Invalid call from non-UI thread !");
        }
        if (mTagAdapter != null) {
            mTagAdapter.notifyDataSetChanged();
        }
    }

    public void scrollToLastAddedTag() {
        getListView().smoothScrollToPosition(TagRepo.INSTANCE.getLatestAddPosition());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The delay gives the window time to regain focus before the keyboard is requested again
        // for the rename field.
        if (mRenameEditText != null && mRenameEditText.hasFocus()) {
            mRenameEditText.postDelayed(() -> showSoftInput(), 200);
        }
        mMainHandler.post(mJumpToTagRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMainHandler.removeCallbacks(mJumpToTagRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the polling runnable and any other pending work on the main handler; dismissing
        // the dialog stops it outliving the view.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mTagRenameDialog != null) {
            mTagRenameDialog.dismiss();
        }
    }

    /**
     * Each click builds a new dialog and replaces mTagRenameDialog; its content view is set before
     * it is shown.
     */
    private void onRename(MultiTag tag) {
        if (tag == null) {
            HwLog.warn(TAG, "onRename --> tag is null");
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            HwLog.warn(TAG, "onRename --> activity is null");
            return;
        }
        mTagRenameDialog = configRenameDialog(tag);
        setRenameDialogView(activity, tag);

        // Skips showing when the activity is finishing, because showing a dialog on a dying window
        // would fail.
        if (!mTagRenameDialog.isShowing() && !activity.isFinishing()) {
            mTagRenameDialog.show();
        }

        HwReporter.renameTag(mCurrentScene);
    }

    /**
     * Cancel and back both reset the picture tag and hide the keyboard; only the positive button
     * writes the tag to the database.
     */
    private AlertDialog configRenameDialog(MultiTag tag) {
        AlertDialog alertDialog =  new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rename_tag)
                .setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int which) -> {
                    if (IS_SUPPORT_PIC_TAG) {
                        tag.getPicTag().reset();
                        notifyDataSetChanged();
                    }
                    hideSoftInput();
                })
                .setPositiveButton(R.string.button_ok, (DialogInterface dialog, int which) -> {
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    String tagNameUnmodified = tag.getTextTag().getContent();
                    String changedName = mRenameEditText.getText().toString().trim();
                    // This is the same text setEditText pre-fills for type 0 tags; if the user
                    // leaves it unchanged, the content and type stay as they were, so the tag
                    // keeps its default type.
                    String defaultName = String.format(Locale.ROOT,
                            context.getResources().getString(R.string.default_text_tag_new), tagNameUnmodified);
                    if (!changedName.equals(defaultName)) {
                        tag.getTextTag().setContent(changedName);
                        // Type 1 makes setEditText show the stored content verbatim the next time
                        // this tag is renamed.
                        tag.setTagType(1);
                    }

                    // A picture marked deleted in the dialog is removed only once the rename is
                    // confirmed.
                    if (IS_SUPPORT_PIC_TAG && tag.getPicTag().isDeleted()) {
                        tag.getPicTag().delete();
                    }
                    // The tag is written even when only its picture changed.
                    NormalRecorderDatabaseHelper.getInstance().updateTag(mCurFilePath, tag);
                    if (mTagAdapter != null) {
                        // The add animation stays on only until the next layout pass, when the
                        // listener in addListeners turns it off.
                        mTagAdapter.setUseAddAnim(true);
                    }
                    notifyDataSetChanged();
                    HwReporter.renameTagFinished(mCurrentScene);
                    hideSoftInput();
                })
                .setOnCancelListener((dialog) -> {
                        if (IS_SUPPORT_PIC_TAG) {
                            tag.getPicTag().reset();
                            notifyDataSetChanged();
                        }
                        hideSoftInput();
                    })
                .create();
        return alertDialog;
    }

    private void showSoftInput() {
        if (mRenameEditText != null) {
            InputMethodManager imm = AppUtils.getSystemService(InputMethodManager.class);
            if (imm != null) {
                imm.showSoftInput(mRenameEditText, 0);
            }
        }
    }

    private void hideSoftInput() {
        if (mRenameEditText != null) {
            InputMethodManager imm = AppUtils.getSystemService(InputMethodManager.class);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(mRenameEditText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Inflates fresh content for each dialog, so mRenameEditText always refers to the field of the
     * current dialog.
     */
    private void setRenameDialogView(Context context, MultiTag tag) {
        if (mTagRenameDialog != null) {
            View dialogContentView = mTagRenameDialog.getLayoutInflater().inflate(R.layout.edit_tag, null);
            mTagRenameDialog.setView(dialogContentView);
            mRenameEditText =  dialogContentView.findViewById(R.id.rename);
            if (tag.getTextTag() != null) {
                setEditText(context, tag.getTextTag().getContent(), tag.getTagType());
            }
            if (IS_SUPPORT_PIC_TAG) {
                setCameraView(dialogContentView, tag);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!IS_SUPPORT_PIC_TAG) {
            return;
        }
        // Camera results are handled only for request code 1 and while a rename dialog exists.
        if (requestCode == 1 && mTagRenameDialog != null) {
            handlePictureTakenResult();
        }
    }

    /**
     * If a new thumbnail can be built, it is shown, the deleted flag is cleared and the thumbnail
     * is remembered. Otherwise the empty picture file is removed and the previous thumbnail is
     * restored. mCurHandleTag is cleared so the same result is handled only once.
     */
    private void handlePictureTakenResult() {
        ImageView imgPreview = mTagRenameDialog.findViewById(R.id.img_camera);
        if (imgPreview != null) {
            imgPreview.setImageResource(R.drawable.ic_public_camera);
        }
        if (mTagRenameDialog.isShowing() && mCurHandleTag != null) {
            // After the user removed the picture, clearing the cache makes a failed capture leave
            // the camera icon instead of the old image.
            if (mCurHandleTag.getPicTag().isDeleted()) {
                mTemBitmap = null;
            }
            Bitmap bitmap = mCurHandleTag.getPicTag().buildThumbnail(0);
            if (bitmap != null) {
                if (imgPreview != null) {
                    imgPreview.setImageBitmap(bitmap);
                }
                mCurHandleTag.getPicTag().setDeleted(false);
                mTemBitmap = bitmap;
            } else {
                mCurHandleTag.getPicTag().deleteEmptyPicFile();
                if (mTemBitmap != null && imgPreview != null) {
                    imgPreview.setImageBitmap(mTemBitmap);
                }
            }
            mCurHandleTag = null;
        }
    }

    private void setEditText(Context context, String currentTagName, int tagType) {
        if (mRenameEditText == null) {
            return;
        }

        // Type 0 tags show the formatted default text and others show their raw content; selecting
        // everything lets typing replace the whole name.
        if (tagType == 0) {
            mRenameEditText.setText(String.format(Locale.ROOT,
                    context.getResources().getString(R.string.default_text_tag_new), currentTagName));
        } else {
            mRenameEditText.setText(currentTagName);
        }
        mRenameEditText.selectAll();
        mRenameEditText.requestFocus();
        mRenameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                Button button = mTagRenameDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // A blank or whitespace-only name disables OK, matching the trim applied when the
                // name is saved.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    button.setEnabled(false);
                } else {
                    button.setEnabled(true);
                }
            }
        });
        mRenameEditText.postDelayed(() -> showSoftInput(), 200);
        //add text input filter
        EditTextInputFilter textInputFilter =  new EditTextInputFilter(getActivity(), 83);
        textInputFilter.addTextInputListener(mRenameEditText);
    }

    /**
     * Shows the camera control and starts a background thumbnail load only when the tag already
     * has a picture path; otherwise the cache is cleared, so there is nothing to restore later.
     */
    private void setCameraView(View dialogContentView, MultiTag tag) {
        View takePictureView = dialogContentView.findViewById(R.id.img_camera_wrapper);
        takePictureView.setVisibility(View.VISIBLE);
        ImageView imgView = dialogContentView.findViewById(R.id.img_camera);
        takePictureView.setOnClickListener(new CameraOnClickListener(tag, this, imgView));
        tag.getPicTag().init();
        if (!TextUtils.isEmpty(tag.getPicTag().getContent())) {
            // do not run async if content is empty
            AsyncTask<Void, Void, Bitmap> asyncTask = new AsyncPicLoader(tag, this);
            asyncTask.execute();
        } else {
            mTemBitmap = null;
        }
    }

    public boolean isTakingPicture() {
        return mIsTakingPicture;
    }

    /**
     * Mirrors the flag onto the tag being photographed, if there is one.
     */
    public void setTakingPicture(boolean bool) {
        this.mIsTakingPicture = bool;
        if (mCurHandleTag != null && mCurHandleTag.getPicTag() != null) {
            mCurHandleTag.getPicTag().setTakingPicture(bool);
        }
    }

    public void setCurFilePath(String curFilePath) {
        mCurFilePath = curFilePath;
    }

    /**
     * Deletes the original and copied images and the copy's media store row, broadcasts a refresh
     * inside RecordListActivity, informs the player and the card manager, then starts a backup
     * before dropping the item from the repo.
     */
    @Override
    public void onDelete(MultiTag tag, long id) {
        if (tag == null) {
            return;
        }
        HwReporter.deleteTag();
        long tagStartTime = tag.getStartInSession();
        if (PreferenceUtil.getInstance().isSupportSpeechMode()) {
            SpeechManager.getInstance().removeWaveTag(tagStartTime);
        }
        String origin = tag.getPicTag().getContent();
        String cpy = tag.getPicTag().getCopyPicPath();
        VisualRecorderUtils.deleteImageFile(origin);
        VisualRecorderUtils.deleteImageFile(cpy);

        FragmentActivity activity = getActivity();
        if (activity != null && cpy != null) {
            activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "_data=?", new String[]{cpy});
        }
        if (activity instanceof RecordListActivity) {
            LocalBroadcastManager.getInstance(activity)
                    .sendBroadcast(new Intent("TAG_REFRESH"));
        }
        PlayController.getInstance().deleteTag(tagStartTime, mCurFilePath);
        RecordCardsRefreshManager.getInstance().onTagDelete(tag);
        backupTags();
        // removeItem returns the removed tag; null means no item had this id, so the list is not
        // refreshed.
        tag = TagRepo.INSTANCE.removeItem(id);
        if (tag != null) {
            notifyDataSetChanged();
            SpeechManager.getInstance().notifyObserver("refresh_invalidate");
        }
    }

    @Override
    public int getScene() {
        return mCurrentScene;
    }

    /**
     * The path is adopted only if none is set yet; the cut ranges are then applied to the repo
     * tags.
     */
    public void cutOut(String filePath, List<Pair<Long, Long>> cutRanges) {
        setFilePath(filePath);
        TagRepo.INSTANCE.cutOut(filePath, cutRanges);
    }

    private void setFilePath(String filePath) {
        if (TextUtils.isEmpty(mCurFilePath)) {
            mCurFilePath = filePath;
        }
    }

    private void addListeners() {
        ListView listView = getListView();
        // Any layout pass turns the add animation off, so it affects only the refresh right after
        // a rename is confirmed.
        listView.addOnLayoutChangeListener((view, left, top, right, bottom,
                                            oldLeft, oldTop, oldRight, oldBottom) -> {
            if (mTagAdapter != null) {
                mTagAdapter.setUseAddAnim(false);
            }
        });

        // The clicked position is resolved through the repo; a position with no tag opens nothing.
        mTagAdapter.setClickListener((position) -> {
            MultiTag tag = TagRepo.INSTANCE.getItem(position);
            if (tag != null) {
                onRename(tag);
            }
        });
    }

    public void refresh() {
        HwLog.info(TAG, "refresh");
        if (TextUtils.isEmpty(mCurFilePath)) {
            HwLog.warn(TAG, "FilePath is isEmpty.");
            return;
        }

        // The callback may run after the view is gone, so it checks getView first; otherwise it
        // selects the last row, for example row 4 of 5.
        TagRepo.INSTANCE.syncTags(mCurFilePath, () -> {
            if (getView() == null) {
                return;
            }
            notifyDataSetChanged();
            getListView().setSelection(getListView().getAdapter().getCount() - 1);
        });
    }

    /**
     * Holds the tag and fragment weakly so a pending load keeps neither alive. The thumbnail is
     * built off the main thread and applied to the dialog preview in onPostExecute, even when it
     * is null.
     */
    private static class AsyncPicLoader extends AsyncTask<Void, Void, Bitmap> {
        WeakReference<MultiTag> tagWrapper;
        WeakReference<TagListFragment> fragmentWrapper;

        AsyncPicLoader(MultiTag tag, TagListFragment fragmentSelf) {
            this.tagWrapper = new WeakReference<>(tag);
            this.fragmentWrapper = new WeakReference<>(fragmentSelf);
        }

        @Override
        public Bitmap doInBackground(Void... args) {
            HwLog.debug(TAG, "run Bitmap " + Thread.currentThread().getName());
            MultiTag multiTag = tagWrapper.get();
            if (multiTag == null) {
                return null;
            }
            return multiTag.getPicTag().buildThumbnail(0);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            TagListFragment fragment = fragmentWrapper.get();
            if (fragment != null && fragment.mTagRenameDialog != null) {
                ImageView imgView = fragment.mTagRenameDialog.findViewById(R.id.img_camera);
                if (imgView != null) {
                    imgView.setImageBitmap(bitmap);
                }
                fragment.mTemBitmap = bitmap;
            }
            HwLog.debug(TAG, "run end Bitmap " + Thread.currentThread().getName());
        }
    }

    /**
     * Weak references let the dialog's click handler outlive neither the fragment nor the tag.
     */
    private static class CameraOnClickListener implements View.OnClickListener {
        private WeakReference<MultiTag> tagWrapper;
        private WeakReference<TagListFragment> contextWrapper;
        private ImageView cameraView;

        private CameraOnClickListener(MultiTag tag, TagListFragment context, ImageView imgCameraView) {
            this.tagWrapper = new WeakReference<>(tag);
            this.contextWrapper = new WeakReference<>(context);
            this.cameraView = imgCameraView;
        }

        @Override
        public void onClick(View view) {
            MultiTag multiTag = tagWrapper.get();
            TagListFragment context = contextWrapper.get();
            if (multiTag == null || context == null) {
                return;
            }
            // Must be set before the capture starts, because handlePictureTakenResult reads it to
            // know which tag the result belongs to.
            context.mCurHandleTag = multiTag;
            context.hideSoftInput();
            multiTag.getPicTag().setContext(context.getActivity());
            multiTag.getPicTag().doActualWork(cameraView, multiTag.getCurFile());
            context.setTakingPicture(multiTag.getPicTag().isTakingPicture());
        }
    }

    public void setCurrentScene(int currentScene) {
        this.mCurrentScene = currentScene;
    }

    /**
     * Insets are always stored but applied right away only once the adapter exists; before that,
     * onActivityCreated applies them and the scrollbar margin is left unchanged.
     */
    public void displaySafeInsets(int insetLeft, int insetRight) {
        mItemPaddingLeft = insetLeft;
        mItemPaddingRight = insetRight;
        if (mTagAdapter != null) {
            mTagAdapter.setDisplaySafeInsets(mItemPaddingLeft, mItemPaddingRight);
            UiUtils.setViewMarginEnd(mScrollbarView, insetRight);
        }
    }

    public void backupTags() {
        startBackupTags(mCurFilePath);
    }

    /**
     * Runs on a pool thread at background priority and writes the player's current tags for the
     * path to a file named from the hashed path plus "_tag"; an empty path does nothing.
     */
    private void startBackupTags(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        CompletableFuture.runAsync(() -> {
            HwLog.info(TAG, "startBackupTags " + Thread.currentThread().getName());
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            List multiTags = PlayController.getInstance().getCurTags(filePath);
            final String backupFileName = ImageMemoryCacheManager.hashKeyForDisk(filePath) + "_tag";
            RecordBackupUtils.writeToBackupFile(backupFileName,
                        RecordBackupUtils.transferListToString(multiTags));
        });
    }

    /**
     * Only takes effect if called before onViewCreated hands it to a RecorderListView.
     */
    public void setScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
    }
}
