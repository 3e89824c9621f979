/*
 * Shows the list of call recordings. When a scale origin is available, it grows from a list item's
 * on-screen rectangle to full size on open and shrinks back on close. The origin is a bundle
 * stored under "args_scale_parameter", set by setScaleParameter or captured from the item view
 * provider in isUsingScaleAnimator. onCreateAnimation returns null in that case, so AndroidX falls
 * back to onCreateAnimator, which builds the scale-up or scale-down animator. initRootView hides
 * the container and pins the inner root to full size before entry, onFoldFullChanged cancels any
 * animator and restores match-parent sizing, and list-play UI mode turns the whole scale path off.
 * The shared RecordListViewModel supplies the call list, UI mode and fold events, and receives the
 * animating flag.
 */
package com.android.soundrecorder.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecordFragmentUtils;
import com.android.soundrecorder.util.ScreenUtils;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.UiMode;
import com.huawei.soundrecorder.anim.ScaleAttributes;
import com.huawei.soundrecorder.anim.ScaleDownAnimator;
import com.huawei.soundrecorder.anim.ScaleUpAnimator;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.soundrecorder.util.PermissionUtils;
import com.huawei.soundrecorder.util.ScaleParameter;
import com.huawei.soundrecorder.util.TalkbackUtils;
import com.huawei.soundrecorder.viewmodel.ItemViewProvider;
import com.huawei.soundrecorder.viewmodel.RecordListViewModel;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;

import java.util.Optional;

public class CallRecordListFragment extends RecordListBaseFragment {

    /**
     * Scoped to the activity, so this fragment shares the UI mode, fold events and animating flag
     * with the activity's other fragments.
     */
    private RecordListViewModel mRecordListViewModel;

    /**
     * The search-empty offset applied by the last initEmptyViewLocation run. It is 0 before the
     * first run.
     */
    private int mYlocationSearch;

    /**
     * The no-record-tip offset applied by the last initEmptyViewLocation run. It is 0 before the
     * first run.
     */
    private int mYlocationRecord;

    /**
     * Set only by initRootView on the animated-entry path, so onConfigurationChanged resizes it
     * only in that case.
     */
    private View mRootView;

    private ImageView mEmptyImage;

    @Nullable
    private ItemViewProvider mItemViewProvider;

    @Nullable
    private Animator mAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecordListViewModel = new ViewModelProvider(getActivity())
                .get(RecordListViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment view's parent, or empty if the parent is not a ViewGroup. Its height sizes
        // the inner root in initRootView.
        Optional<ViewGroup> viewGroup = Optional.of(view)
                .map(View::getParent)
                .filter(parent -> parent instanceof ViewGroup)
                .map(parent -> (ViewGroup) parent);
        initRootView(viewGroup.orElse(null), view, savedInstanceState);
        mRecordListViewModel.getUiModeLiveData()
                .observe(getViewLifecycleOwner(), this::onUiModeChanged);

        // Registered here and removed in onDestroyView. Both calls use the same field instance.
        mRecordListViewModel.addOnFoldStateListener(mDeviceFoldListener);
        // Clearing before inflating keeps the menu from gaining a second copy of its items when
        // the view is recreated.
        mHwToolbar.getMenu().clear();
        mHwToolbar.inflateMenu(getMenuResourceId());
        mEmptyImage = (ImageView) view.findViewById(R.id.iv_portrait_label_no_record);
        int smallestScreenWidthDp = this.getActivity().getResources().getConfiguration().smallestScreenWidthDp;
        // The threshold is strict: exactly 600 dp gets the 120 image, and 601 dp gets the 160
        // image.
        if (smallestScreenWidthDp > 600) {
            mEmptyImage.setImageResource(R.drawable.ic_empty_record_160);
        } else {
            mEmptyImage.setImageResource(R.drawable.ic_empty_record_120);
        }
    }

    private void initRootView(@Nullable ViewGroup rootFragmentContainer, View fragmentContainer,
                              Bundle savedInstanceState) {
        // Resolves to null unless the fragment view sits in a ConstraintLayout, and that ends
        // setup here.
        ConstraintLayout.LayoutParams containerInternalLP = (ConstraintLayout.LayoutParams) Optional
                .ofNullable(fragmentContainer.getLayoutParams())
                .filter(lp -> lp instanceof ConstraintLayout.LayoutParams)
                .map(lp -> (ConstraintLayout.LayoutParams) lp)
                .orElse(null);
        if (containerInternalLP == null) {
            return;
        }
        if (rootFragmentContainer == null) {
            return;
        }
        if (savedInstanceState != null) {
            // 如果在被回收重新创建时，直接使用正常的Fragment(因为不需要动画)
            return;
        }
        if (UiMode.isListPlay(mRecordListViewModel.getUiMode())) {
            return;
        }

        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        Bundle scaleParameterBundle = arguments.getBundle("args_scale_parameter");
        if (scaleParameterBundle == null) {
            return;
        }

        // The container starts transparent for the scale entry. Within this class, only
        // onFoldFullChanged sets it back to opaque.
        fragmentContainer.setAlpha(0f);

        ViewGroup.LayoutParams rootInternalLP;
        mRootView = fragmentContainer.findViewById(R.id.call_record_sub_root_view);
        if (InkDeviceUtils.isInkScreenDevice()) {
            InkDeviceUtils.setViewBackgroundWhite(mRootView);
        }
        // Fixes the inner root at the full fragment width and the container height, so its content
        // keeps full-size layout while the outer view is scaled from the small item rectangle.
        rootInternalLP = mRootView.getLayoutParams();
        rootInternalLP.width = getFragmentWidth();
        rootInternalLP.height = rootFragmentContainer.getHeight();
        mRootView.setLayoutParams(rootInternalLP);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mRootView == null) {
            return;
        }
        // The height now comes from getFragmentHeight rather than the parent container used in
        // initRootView.
        ViewGroup.LayoutParams rootInternalLP = mRootView.getLayoutParams();
        rootInternalLP.width = getFragmentWidth();
        rootInternalLP.height = getFragmentHeight();
        mRootView.setLayoutParams(rootInternalLP);
    }

    @Override
    protected void initEmptyViewLocation() {
        // The first pair of calls passes the negated offsets stored by the previous run, which are
        // zero on the first run. The last pair passes the new ones.
        initViewScrollYlocationBy(mNoneSearchResult, -mYlocationSearch);
        initViewScrollYlocationBy(mTextViewNoRecordTip, -mYlocationRecord);
        int windowHeight = ScreenUtils.getFullWindowHeight();
        int statusBarHeight = ScreenUtils.getStatusBarHeight();
        int actionBarSize = ScreenUtils.getActionBarHeight(getContext());
        int searchViewHeight = getResources().getDimensionPixelSize(R.dimen.normal_widget_hold_size);
        // Example in portrait: a window of 2000, a status bar of 100 and a search view of 80 give
        // a record offset of 1900/10 = 190 and a search offset of 40 + 190 = 230.
        mYlocationSearch = searchViewHeight / 2 + (windowHeight - statusBarHeight) / 10;
        mYlocationRecord = (windowHeight - statusBarHeight) / 10;

        if (ScreenUtils.isLandscape()) {
            // Example in landscape: an action bar of 56 and a search view of 80 give a record
            // offset of -40 + 28 = -12 and a search offset of 28.
            mYlocationRecord = -searchViewHeight / 2 + actionBarSize / 2;
            mYlocationSearch = actionBarSize / 2;
        }
        initViewScrollYlocationBy(mNoneSearchResult, mYlocationSearch);
        initViewScrollYlocationBy(mTextViewNoRecordTip, mYlocationRecord);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRecordListViewModel.getCallRecordFileInfoList()
                .observe(getViewLifecycleOwner(), this::onRecordListChanged);
        ListView listView = getAppbarCompat().getListView();
        if (listView != null) {
            // Bottom padding with clipping off lets the last rows scroll above the fixed bottom
            // area while the padding region still draws list content.
            listView.setPadding(0, 0, 0, getResources()
                    .getDimensionPixelSize(R.dimen.emui_dimens_default_bottom_fixed));
            listView.setClipToPadding(false);
        }
    }

    @Override
    protected void initActionBar() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            HwLog.warn("CallRecordListFragment", "initActionBar: activity is null");
            return;
        }
        // In selection mode, the navigation icon cancels the selection. Otherwise it shows the
        // call-record title and the icon performs back.
        if (isSelectionMode()) {
            setSelectedTitleByIoHandle();
            // system framework cancel icon
            mHwToolbar.setNavigationIcon(33751079);
            mHwToolbar.setNavigationOnClickListener(v -> cancelSelectionMode());
            mHwToolbar.setNavigationContentDescription(R.string.cancel);
        } else {
            getAppbarCompat().setTitle(getResources().getString(R.string.record_call));
            // system framework back icon
            mHwToolbar.setNavigationIcon(33751078);
            mHwToolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
            mHwToolbar.setNavigationContentDescription(R.string.record_return_btn);
        }
        refreshOptionsMenu();

        RecordFragmentUtils.setSplitMenuWidth(getActivity(), isSelectionMode(), mHwToolbar, mHwColumnSystem);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The broadcast is sent only when PreferenceUtil.IS_CHINA_RELEASE_VERSION is true.
        if (PreferenceUtil.IS_CHINA_RELEASE_VERSION) {
            sendReturnCallRecordBroadcast();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Announces the screen title to accessibility services each time the fragment becomes
        // visible again.
        if (!hidden) {
            TalkbackUtils.sendTalkBack(getActivity(), getResources().getString(R.string.record_call));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecordListViewModel.removeOnFoldStateListener(mDeviceFoldListener);
    }

    /**
     * This and the neighbouring overrides switch off translate, about, ringtone and app-bar
     * collapse for the call-record list.
     */
    @Override
    protected boolean canShowTranslate() {
        return false;
    }

    @Override
    public int getFileListCacheFlag() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.call_record_list_container;
    }

    @Override
    protected boolean isAppbarCollapsePermitted() {
        return false;
    }

    @Override
    protected boolean canShowAbout() {
        return false;
    }

    @Override
    protected boolean isRingToneVisible(boolean isRingOptionAllowed) {
        return false;
    }

    /**
     * Overrides the base adjustment with nothing, so the no-record tip gets no app-bar-based
     * bottom margin.
     */
    @Override
    protected void updateNoRecordMarginBottomForAppBar() {

    }

    @Override
    protected int showNoViewByNumber() {
        // Reports 0 when storage permission is missing; otherwise it reports the view model's
        // call-record count, or 0 if the view model is not yet set.
        if (!PermissionUtils.hasStoragePermission(AppUtils.getApp())) {
            return 0;
        }
        return mRecordListViewModel != null ? mRecordListViewModel.getCallRecordListSize() : 0;
    }

    private void sendReturnCallRecordBroadcast() {
        HwLog.info("CallRecordListFragment", "sendReturnCallRecordBroadcast: ");
        Intent intent = new Intent("com.android.soundrecorder.RecordListActivity.returnCallRecord");
        // Targets the first of the two recorder packages that is installed.
        if (AppUtils.isAppExist("com.huawei.phone.recorder")) {
            intent.setPackage("com.huawei.phone.recorder");
        } else {
            intent.setPackage("com.android.phone.recorder");
        }
        // Sent only when the target is a system app. On P and earlier, a second send requires the
        // receiver permission instead.
        if (AppUtils.isSystemApp(intent.getPackage())) {
            AppUtils.getApp().sendBroadcast(intent, "com.android.huawei.permission.BROADCAST_RETURN_CALL_RECORD");
            if (AppUtils.isAtMostP()) {
                AppUtils.getApp().sendBroadcast(intent,
                        "com.android.huawei.permission.RECV_RETURN_CALL_RECORD");
            }
        }
    }

    /**
     * Dropping the origin bundle makes later isUsingScaleAnimator and onCreateAnimator calls skip
     * the scale path. They also check list-play mode themselves.
     */
    private void onUiModeChanged(int uiMode) {
        // 列表播放模式时移除Animation参数
        if (UiMode.isListPlay(uiMode)) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                arguments.remove("args_scale_parameter");
            }
        }
    }

    /**
     * Kept in a field because each method reference is a new object; removing the listener needs
     * the exact instance that was added.
     */
    private final RecordListViewModel.OnFoldFullListener mDeviceFoldListener =
            this::onFoldFullChanged;

    /**
     * Any running scale is cancelled. The view is made opaque only when isFull is true, but the
     * inner root returns to match-parent in both cases, undoing the fixed size set by
     * initRootView.
     */
    private void onFoldFullChanged(boolean isFull) {
        if (mAnimator != null && mAnimator.isStarted()) {
            mAnimator.cancel();
        }
        if (isFull) {
            Optional.ofNullable(getView()).ifPresent(v -> v.setAlpha(1.0f));
        }
        View containerView = getView();
        if (containerView != null) {
            View rootView = containerView.findViewById(R.id.call_record_sub_root_view);
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rootView.setLayoutParams(layoutParams);
        }
    }

    /**
     * setScaleParameter
     *
     * @param scaleParameter scaleParameter
     */
    public void setScaleParameter(Bundle scaleParameter) {
        // Reuses the existing arguments so that other entries survive. A fresh bundle is created
        // only when none exist.
        Bundle arguments = Optional.ofNullable(getArguments()).orElse(new Bundle());
        arguments.putBundle("args_scale_parameter", scaleParameter);
        setArguments(arguments);
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returning null on the scale path makes AndroidX fall back to onCreateAnimator. Other
        // open and close transitions get a plain fade.
        if (isUsingScaleAnimator()) {
            return null;
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            return AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            return AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Nullable
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (UiMode.isListPlay(mRecordListViewModel.getUiMode())) {
            return null;
        }
        View view = getView();
        if (view == null) {
            return null;
        }
        Bundle arguments = getArguments();
        if (arguments == null) {
            return null;
        }
        Bundle scaleParameterBundle = arguments.getBundle("args_scale_parameter");
        if (scaleParameterBundle == null) {
            return null;
        }
        // The bundle holds the item's on-screen start position and size. Opening animates from
        // that rectangle to (0, 0) at full fragment size, and closing runs the same path in
        // reverse.
        ScaleParameter scaleParameter = ScaleParameter.fromBundle(scaleParameterBundle);
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {
            ScaleAttributes scaleUpAttributes = new ScaleAttributes.Builder(view)
                    .setStartX(scaleParameter.getStartX())
                    .setStartY(scaleParameter.getStartY())
                    .setEndX(0)
                    .setEndY(0)
                    .setStartWidth(scaleParameter.getStartWidth())
                    .setStartHeight(scaleParameter.getStartHeight())
                    .setEndWidth(getFragmentWidth())
                    .setEndHeight(getFragmentHeight())
                    .build();
            mAnimator = new ScaleUpAnimator(scaleUpAttributes).getAnimator();
            mAnimator.addListener(new ScaleUpAnimatorListener());
            return mAnimator;
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter) {
            ScaleAttributes scaleDownAttributes = new ScaleAttributes.Builder(view)
                    .setStartX(0)
                    .setStartY(0)
                    .setEndX(scaleParameter.getStartX())
                    .setEndY(scaleParameter.getStartY())
                    .setStartWidth(getFragmentWidth())
                    .setStartHeight(getFragmentHeight())
                    .setEndWidth(scaleParameter.getStartWidth())
                    .setEndHeight(scaleParameter.getStartHeight())
                    .build();
            mAnimator = new ScaleDownAnimator(scaleDownAttributes).getAnimator();
            mAnimator.addListener(new ScaleDownAnimatorListener());
            return mAnimator;
        }
        // Other transitions, such as exits on open, use the base animator. It is still stored so
        // that a fold change can cancel it.
        mAnimator = super.onCreateAnimator(transit, enter, nextAnim);
        return mAnimator;
    }

    /**
     * Sets the shared animating flag for the length of the grow animation. At the end, it squares
     * the card's corners so the full-size view has no rounding.
     */
    private class ScaleUpAnimatorListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            mRecordListViewModel.setAnimating(true);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            mRecordListViewModel.setAnimating(false);
            final View fragmentView = getView();
            if (fragmentView instanceof HwAdvancedCardView) {
                ((HwAdvancedCardView) fragmentView).setRadius(0);
            }
        }
    }

    /**
     * Rounds the card's corners as it starts to shrink and pauses adapter refreshes so rows stay
     * fixed during the animation. Android also calls onAnimationEnd after a cancel, so the
     * animating flag is cleared in that case too.
     */
    private class ScaleDownAnimatorListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            mRecordListViewModel.setAnimating(true);
            final View fragmentView = getView();
            if (fragmentView instanceof HwAdvancedCardView) {
                ((HwAdvancedCardView) fragmentView).setRadius(AppUtils.getDimensionPixelSize(R.dimen.scale_up_radius));
            }
            mRecordListAdapter.setRefreshEnable(false);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            mRecordListViewModel.setAnimating(false);
            mRecordListAdapter.setRefreshEnable(true);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            mRecordListAdapter.setRefreshEnable(true);
        }
    }

    /**
     * set record item view provider
     *
     * @param itemViewProvider provider
     */
    public void setRecordItemViewProvider(ItemViewProvider itemViewProvider) {
        this.mItemViewProvider = itemViewProvider;
    }

    /**
     * On the scale path, the fallback origin is captured from the first item view and saved into
     * the arguments, so the onCreateAnimator call that follows finds it. It returns false when
     * there is neither a stored origin nor an item view.
     */
    private boolean isUsingScaleAnimator() {
        if (UiMode.isListPlay(mRecordListViewModel.getUiMode())) {
            return false;
        }
        Bundle arguments = Optional.ofNullable(getArguments()).orElse(new Bundle());
        Bundle scaleParameterBundle = arguments.getBundle("args_scale_parameter");
        if (scaleParameterBundle == null && mItemViewProvider != null) {
            Optional<View> firstItemView = mItemViewProvider.getFirstItemView();
            if (firstItemView.isPresent()) {
                ScaleParameter scaleParameter = ScaleParameter.fromView(firstItemView.get());
                scaleParameterBundle = scaleParameter.toBundle();
                arguments.putBundle("args_scale_parameter",
                        scaleParameterBundle);
                setArguments(arguments);
            }
        }
        return scaleParameterBundle != null;
    }
}
