/*
 * Binds swipeable tag rows whose data comes from the TagRepo.INSTANCE singleton. generateView
 * inflates a row and stores a ViewHolder as its tag, and fillValues later reads that holder back
 * to fill in the text, thumbnail, listeners and side padding. Deletion takes two steps: the delete
 * button records the tag's start time and closes the swipe layout. SwipeLayoutListener.onClose
 * then matches that time against its tag and calls Callback.onDelete. Highlighting compares each
 * tag with mCurrentActiveTime and the PlayController state. Thumbnails load in an AsyncTask and
 * are applied only if the holder is still bound to the same tag.
 */
package com.huawei.soundrecorder.widget.taglist.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.SoundRecordApplication;
import com.android.soundrecorder.SoundRecorder;
import com.android.soundrecorder.speech.model.SpeechManager;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.TimeUtils;
import com.android.soundrecorder.visual.MultiTag;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.SwipeViewAnimationHelper;
import com.huawei.soundrecorder.util.AdaptAgingUtils;
import com.huawei.soundrecorder.util.HwReporter;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.soundrecorder.util.RtlJudger;
import com.huawei.soundrecorder.util.UiUtils;
import com.huawei.soundrecorder.util.ViewKt;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;

import huawei.android.widget.BaseSwipeAdapter;
import huawei.android.widget.SimpleSwipeListener;
import huawei.android.widget.SwipeLayout;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Optional;

public class TagAdapter extends BaseSwipeAdapter {
    private static final String TAG = "TagAdapter";
    private final TagListFragment mTagListFragment;
    /**
     * Long.MIN_VALUE means no delete is pending. Otherwise it holds the start time of the tag
     * whose delete button was pressed, which onClose compares against.
     */
    private long mDeletedTime = Long.MIN_VALUE;
    /**
     * Start time of the tag chosen by a time click or by setCurrentActiveTime; isHighLight
     * compares tags against it.
     */
    private long mCurrentActiveTime = 0;
    private boolean mIsUseAddAnim = false;
    private MyClickListener mClickListener;
    /**
     * Snapshot of the repository count, refreshed only in notifyDataSetChanged, so getCount stays
     * fixed between notifications even if the repository changes.
     */
    private int mCount = 0;
    private Callback mCallbacks;
    private Context mContext;
    private int mNormalColor;
    private int mHighlightColor;
    /**
     * Read once at construction; it decides whether photo views are looked up, filled and given
     * click listeners.
     */
    private boolean isSupportPicTag = AppUtils.isSupportPictureTag();
    /**
     * Extra inset padding added on top of the card start and end dimensions in
     * displayItemSafeInsets.
     */
    private int mPaddingLeft;
    private int mPaddingRight;
    /**
     * Formatted name of the last tag whose delete button was pressed, used in the spoken deletion
     * announcement.
     */
    private String mTagName;

    public TagAdapter(Context context, TagListFragment fragment) {
        mCallbacks = fragment;
        mTagListFragment = fragment;
        mContext = context;
        // On Q and later the colors come from the theme's primary and secondary text attributes;
        // on earlier versions they come from fixed color resources.
        mHighlightColor = AppUtils.isAtLeastQ()
                ? AppUtils.getColorIdByAttributeId(mContext, android.R.attr.textColorPrimary)
                : AppUtils.getApp().getColor(R.color.emui_color_text_primary);
        mNormalColor = AppUtils.isAtLeastQ()
                ? AppUtils.getColorIdByAttributeId(mContext, android.R.attr.textColorSecondary)
                : AppUtils.getApp().getColor(R.color.emui_color_text_secondary);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when tags are inserted or removed.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.tag_swipe_layout;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        // Reads the repository directly, so callers guard the position against the repository
        // count, not against mCount.
        return TagRepo.INSTANCE.getItem(position);
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.tag_item_view, parent, false);
        ViewHolder viewHolder = initViewHolder(itemView);
        itemView.setTag(viewHolder);
        return itemView;
    }

    private ViewHolder initViewHolder(View itemView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tagItemRootLayout = itemView.findViewById(R.id.tag_item_root_layout);
        viewHolder.swipeLayout = itemView.findViewById(R.id.tag_swipe_layout);
        viewHolder.cardView = itemView.findViewById(R.id.card_view);
        viewHolder.surface = itemView.findViewById(R.id.tag_surface);
        viewHolder.nameView = itemView.findViewById(R.id.item_title);
        viewHolder.timeView = itemView.findViewById(R.id.current_show_time);
        viewHolder.deleteView = itemView.findViewById(R.id.imgdelete);
        // The helper is configured to drag from the trailing edge: left in RTL layouts, right
        // otherwise.
        SwipeViewAnimationHelper helper =
                new SwipeViewAnimationHelper(mContext, viewHolder.swipeLayout);
        adaptViewForAging(viewHolder);
        // Ink-screen devices get dedicated card, surface and delete-icon drawables.
        if (InkDeviceUtils.isInkScreenDevice()) {
            viewHolder.cardView.setBackgroundResource(R.drawable.hwlistdrawable_card_ink_bg);
            viewHolder.surface
                    .setBackgroundResource(R.drawable.hwlistdrawable_no_duration_card_ink_bg);
            viewHolder.deleteView.setImageResource(R.drawable.ic_swipe_delete_ink);
        }

        if (RtlJudger.isLayoutRtl()) {
            helper.setDragEdge(SwipeLayout.DragEdge.Left);
        } else {
            helper.setDragEdge(SwipeLayout.DragEdge.Right);
        }
        HwLog.debug(TAG, "Support picture tag: " + isSupportPicTag);
        viewHolder.cardView.setClickAnimationEnable(false);
        // Without picture-tag support the photo fields stay null, so every later photo access is
        // guarded by isSupportPicTag.
        if (isSupportPicTag) {
            viewHolder.photoView = itemView.findViewById(R.id.photo_tag);
            viewHolder.photoViewWrapper =
                    itemView.findViewById(R.id.photo_tag_wrapper);
        }
        return viewHolder;
    }

    private void adaptViewForAging(ViewHolder viewHolder) {
        adaptTagFontSizeForAging(viewHolder);
        adaptTagViewForAging(viewHolder);
    }

    private void adaptTagFontSizeForAging(ViewHolder viewHolder) {
        AdaptAgingUtils.ScaleMode scaleMode = AdaptAgingUtils.getScaleMode(mContext);
        TextView titleView = viewHolder.nameView;
        TextView timeView = viewHolder.timeView;
        // Only the largest scale mode changes the text, pinning it at twice the unscaled size. For
        // example, 42px at font scale 1.75 becomes 42 / 1.75 * 2 = 48px for both title and time.
        if (scaleMode == AdaptAgingUtils.ScaleMode.SUPER_LARGE_MODE_3) {
            float curFontSize = titleView.getTextSize();
            float maxFontSize = curFontSize / AdaptAgingUtils.getFontScale(mContext) * 2.0f;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxFontSize);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxFontSize);
        }
    }

    private void adaptTagViewForAging(ViewHolder viewHolder) {
        AdaptAgingUtils.ScaleMode scaleMode = AdaptAgingUtils.getScaleMode(mContext);
        ViewGroup.LayoutParams layoutParams = viewHolder.tagItemRootLayout.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        // Mode 1 sets the row height to 71dp, while modes 2 and 3 set it to 79dp. Other modes keep
        // the layout's height, and missing layout params skip the change.
        switch (scaleMode) {
            case SUPER_LARGE_MODE_1:
                layoutParams.height = RecorderUtils.dip2px(71);
                break;
            case SUPER_LARGE_MODE_2:
                // fall through
            case SUPER_LARGE_MODE_3:
                layoutParams.height = RecorderUtils.dip2px(79);
                break;
            default:
                break;
        }
    }

    public void setClickListener(MyClickListener listener) {
        this.mClickListener = listener;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        if (convertView == null) {
            return;
        }

        // 动画效果
        configAddAnimation(position, convertView);

        Object tmp = convertView.getTag();
        final ViewHolder viewHolder = Optional.ofNullable(tmp)
                .filter(view -> view instanceof ViewHolder)
                .map(view -> (ViewHolder) view)
                .orElse(null);
        if (viewHolder == null) {
            HwLog.warn(TAG, "fillValues: viewHolder is null.");
            return;
        }
        setViewData(viewHolder, position);
        setViewListener(viewHolder, position);
        displayItemSafeInsets(viewHolder);
    }

    private void configAddAnimation(int position, View convertView) {
        // Rows at or after the latest added position slide in from one row height above over 300
        // ms. For example, a 64px row animates translationY from -64 to 0.
        if (mIsUseAddAnim && position >= TagRepo.INSTANCE.getLatestAddPosition()) {
            Resources resources = convertView.getResources();
            int resource = R.dimen.record_tag_height;
            int height = resources.getDimensionPixelSize(resource);
            float[] values = new float[] {-height, 0};
            ObjectAnimator.ofFloat(convertView, "translationY", values).setDuration(300).start();
        }
    }

    private void setViewData(final ViewHolder viewHolder, int position) {
        // mCount is a snapshot, so the repository may already hold fewer items than the list asks
        // to bind.
        if (position >= TagRepo.INSTANCE.getCount()) {
            return;
        }
        Object item = getItem(position);
        if (item instanceof MultiTag) {
            MultiTag multiTag = (MultiTag) item;

            setNameView(viewHolder, multiTag);
            if (isSupportPicTag) {
                setPhotoView(viewHolder, multiTag);
            }

            setTimeView(viewHolder, multiTag);
        }
        initSwipeLayout(viewHolder);
    }

    private void setNameView(ViewHolder viewHolder, MultiTag multiTag) {
        TextView nameView = viewHolder.nameView;
        // Type 0 tags are shown through the default text-tag template filled with their content;
        // other types show the content as is.
        if (multiTag.getTagType() == 0) {
            String name = String.format(Locale.ROOT,
                    mContext.getResources().getString(R.string.default_text_tag_new),
                    multiTag.getTextTag().getContent());
            nameView.setText(name);
        } else {
            nameView.setText(multiTag.getTextTag().getContent());
        }
        nameView.setTextColor(isHighLight(multiTag) ? mHighlightColor : mNormalColor);

        if (!isSupportPicTag || viewHolder.photoView == null) {
            return;
        }
        Optional.ofNullable(nameView.getLayoutParams())
                .filter(layoutParams -> layoutParams instanceof RelativeLayout.LayoutParams)
                .map(layoutParams -> (RelativeLayout.LayoutParams) layoutParams)
                .ifPresent(layoutParams -> {
                    // The name ends at the start of the photo wrapper when the photo is visible
                    // and at the start of the time wrapper otherwise. The visibility checked here
                    // is whatever the holder last showed.
                    if (viewHolder.photoView.getVisibility() == View.VISIBLE) {
                        layoutParams.addRule(RelativeLayout.START_OF, R.id.photo_tag_wrapper);
                    } else {
                        layoutParams.addRule(RelativeLayout.START_OF, R.id.show_time_wapper);
                    }

                    // The params are reapplied in a posted message, so the layout update happens
                    // after the current bind finishes.
                    nameView.post(() -> nameView.setLayoutParams(layoutParams));
                });
    }

    private void setPhotoView(ViewHolder viewHolder, MultiTag multiTag) {
        // An empty picture path clears the holder's expected tag, so a loader still running for an
        // older tag cannot show its result here.
        if (TextUtils.isEmpty(multiTag.getPicTag().getContent())) {
            viewHolder.photoTag = null;
            viewHolder.photoViewWrapper.setVisibility(View.GONE);
        } else {
            // When the holder is rebound to a different tag, the old thumbnail is cleared so it
            // does not show while the new one loads.
            if (viewHolder.photoTag != multiTag) {
                viewHolder.photoView.setImageBitmap(null);
            }
            // Records which tag this holder now expects; onPostExecute compares against it to drop
            // stale thumbnails.
            viewHolder.photoTag = multiTag;
            AsynPicLoader asynPicLoader =
                    new AsynPicLoader(multiTag, viewHolder,
                            mTagListFragment);
            asynPicLoader.execute(); // 加载本地图片缩略图
        }
    }

    private static void setPhoto(Bitmap photo, ViewHolder viewHolder) {
        if (photo != null) {
            viewHolder.photoViewWrapper.setVisibility(View.VISIBLE);
            viewHolder.photoView.setImageBitmap(photo);
        } else {
            viewHolder.photoViewWrapper.setVisibility(View.GONE);
        }
    }

    private boolean isHighLight(MultiTag multiTag) {
        boolean isHighLight;
        int playState = PlayController.getInstance().getPlayingState();

        // In play states 3 and 0 only the start time must equal the active time. In other states
        // the playing position must also be strictly less than 3000 from it. For example, active
        // 10000 and position 12500 is highlighted, but position 13000 is not.
        if (playState == 3 || playState == 0) {
            isHighLight = (multiTag.getStartInSession() == mCurrentActiveTime);
        } else {
            long playingPosition = PlayController.getInstance().getPlayingPosition();
            long tagOffset = playingPosition - mCurrentActiveTime;
            isHighLight = (multiTag.getStartInSession() == mCurrentActiveTime
                    && Math.abs(tagOffset) < 3 * 1000);
        }
        return isHighLight;
    }

    private void setTimeView(ViewHolder viewHolder, MultiTag multiTag) {
        TextView timeView = viewHolder.timeView;
        String tagTimeText = getTimeFormat(multiTag);
        timeView.setText(tagTimeText);
        timeView.setTextColor(isHighLight(multiTag) ? mHighlightColor : mNormalColor);
    }

    private void initSwipeLayout(ViewHolder viewHolder) {
        SwipeLayout swipeLayout = viewHolder.swipeLayout;
        swipeLayout.setSwipeMode(SwipeLayout.SwipeMode.LINKAGE);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        if (RtlJudger.isLayoutRtl()) {
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.bottom_wrapper));
        } else {
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.bottom_wrapper));
        }
    }

    private String getTimeFormat(MultiTag multiTag) {
        long difference = multiTag.getStartInSession();
        // Negative start times are clamped to 0 before being formatted.
        if (difference < 0) {
            difference = 0;
        }
        return TimeUtils.secToTime(difference);
    }

    private void setViewListener(ViewHolder viewHolder, final int position) {
        if (position >= TagRepo.INSTANCE.getCount()) {
            return;
        }
        Object oTagObj = getItem(position);
        final MultiTag multiTag = Optional.ofNullable(oTagObj)
                .filter(data -> data instanceof MultiTag)
                .map(data -> (MultiTag) data)
                .orElse(null);
        if (multiTag == null) {
            return;
        }
        // The lambdas capture this value, so each listener acts on the tag bound at this call even
        // after the holder is reused.
        final long startInSession = multiTag.getStartInSession();

        viewHolder.timeView.setOnClickListener(view -> {
            // Inside SoundRecorder a time click only refreshes the list. Elsewhere it makes this
            // tag active, refreshes the list, notifies speech observers with the new time,
            // broadcasts TAG_REFRESH locally in RecordListActivity and reports whether the scene
            // is 2.
            if (mContext instanceof SoundRecorder) {
                notifyDataSetChanged();
                return;
            }
            mCurrentActiveTime = startInSession;
            notifyDataSetChanged();
            if (PlayController.getInstance() != null) {
                SpeechManager.getInstance().notifyObserver("refresh_invalidate",
                        Long.valueOf(mCurrentActiveTime));
                if (mContext instanceof RecordListActivity) {
                    Intent intent = new Intent("TAG_REFRESH");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
                HwReporter.tagSeekButtonClicked(mCallbacks.getScene() == 2);
            }
        });

        // Always built with the default text-tag template whatever the tag type; it is used only
        // in the deletion announcement.
        String name = String.format(Locale.ROOT,
                mContext.getResources().getString(R.string.default_text_tag_new),
                (multiTag.getTextTag().getContent()));

        // Pressing delete removes nothing here. It stores the name and time and closes the row,
        // and the delete happens when onClose sees the matching time.
        viewHolder.deleteView.setOnClickListener(view -> {
            mTagName = name;
            mDeletedTime = startInSession;
            viewHolder.swipeLayout.close(true);
            sendDeleteAccessibility();
        });

        String photoPath = multiTag.getPicTag().getContent();
        if (isSupportPicTag) {
            viewHolder.photoViewWrapper.setOnClickListener(new PhotoClickListener(mContext, photoPath));
        }

        // Each holder registers one swipe listener; on rebind only its weak tag reference is
        // swapped, so listeners do not pile up.
        if (viewHolder.swipeListener == null) {
            viewHolder.swipeListener = new SwipeLayoutListener(this, multiTag);
            viewHolder.swipeLayout.addSwipeListener(viewHolder.swipeListener);
        } else {
            viewHolder.swipeListener.mt = new WeakReference<>(multiTag);
        }
        viewHolder.surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    // The position captured at bind time is passed on, so it refers to the row as
                    // it was when this binding happened.
                    mClickListener.onClick(position);
                }
            }
        });
    }

    private void sendDeleteAccessibility() {
        Object obj = SoundRecordApplication.getAppContext().getApplicationContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (!(obj instanceof AccessibilityManager)) {
            HwLog.error(TAG, "sendDeleteAccessibility fail");
            return;
        }
        AccessibilityManager disManager = (AccessibilityManager) obj;
        // An announcement is sent only while accessibility is enabled. If the deleted string
        // resource is missing, the error is logged and the event is still sent without text.
        if (disManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.setClassName(SoundRecordApplication.getAppContext().getClass().getName());
            event.setPackageName(SoundRecordApplication.getAppContext().getApplicationContext()
                    .getPackageName());

            try {
                event.getText().add(String.format(Locale.ROOT,
                        AppUtils.getApp().getResources().getString(R.string.deleted), mTagName));
            } catch (Resources.NotFoundException e) {
                HwLog.error(TAG, "No deleted img");
            }
            event.setAction(1);
            disManager.sendAccessibilityEvent(event);
        }
    }

    public void setUseAddAnim(boolean isUseAddAnim) {
        mIsUseAddAnim = isUseAddAnim;
    }

    public void setCurrentActiveTime(long activeTime) {
        mCurrentActiveTime = activeTime;
    }

    public long getCurrentActiveTime() {
        return mCurrentActiveTime;
    }

    @Override
    public void notifyDataSetChanged() {
        // A call off the main thread is only logged; the refresh still goes ahead.
        if (!AppUtils.isMainThread()) {
            HwLog.error(TAG, "Invalid call from non-UI thread !");
        }
        // The repository is refreshed and the count snapshot updated before super notifies
        // observers, so the list re-queries getCount and sees the new size.
        TagRepo.INSTANCE.notifyChange();
        mCount = TagRepo.INSTANCE.getCount();
        super.notifyDataSetChanged();
    }

    public void setDisplaySafeInsets(int paddingLeft, int paddingRight) {
        // Rows are rebound only when an inset actually changes.
        if (mPaddingLeft != paddingLeft || mPaddingRight != paddingRight) {
            mPaddingLeft = paddingLeft;
            mPaddingRight = paddingRight;
            notifyDataSetChanged();
        }
    }

    private void displayItemSafeInsets(ViewHolder holder) {
        // Side padding is the card dimension plus the extra inset; for example, a 16px card start
        // with a 24px inset gives 40px.
        int paddingStart = (int) AppUtils.getDimension(R.dimen.emui_dimens_card_start) + mPaddingLeft;
        int paddingEnd = (int) AppUtils.getDimension(R.dimen.emui_dimens_card_end) + mPaddingRight;
        ViewKt.setPaddingHorizontal(holder.tagItemRootLayout, paddingStart, paddingEnd);
    }

    public interface MyClickListener {
        void onClick(int position);
    }

    private static class ViewHolder {
        ViewGroup tagItemRootLayout;
        SwipeLayout swipeLayout;
        HwAdvancedCardView cardView;
        View surface;
        TextView timeView;
        ImageView deleteView;
        TextView nameView;
        ImageView photoView;
        RelativeLayout photoViewWrapper;
        SwipeLayoutListener swipeListener;
        /**
         * Tag whose thumbnail this holder currently expects; null when the bound tag has no
         * picture.
         */
        MultiTag photoTag;
    }

    /**
     * onDelete receives the tag and the start time that matched when its row closed; getScene's
     * value 2 is reported on time clicks.
     */
    public interface Callback {
        void onDelete(MultiTag multiTag, long deletedTime);
        int getScene();
    }

    private static class PhotoClickListener implements View.OnClickListener {
        /**
         * Only a weak reference to the context is kept, so the listener attached to a row does not
         * hold the context in memory.
         */
        private final WeakReference<Context> mWeakReference;
        private final String mPath;

        private PhotoClickListener(Context context, String photoPath) {
            mWeakReference = new WeakReference<>(context);
            mPath = photoPath;
        }
        @Override
        public void onClick(View v) {
            HwLog.warn(TAG, "onClick: photo");
            UiUtils.showBigImage(mWeakReference.get(), mPath);
            HwReporter.showBigPicture();
        }
    }

    /**
     * Builds a thumbnail off the main thread. Weak references keep the pending task from holding
     * the tag, holder or fragment, and a result is applied only if the holder still expects the
     * same tag. A null bitmap hides the photo wrapper.
     */
    private static class AsynPicLoader extends AsyncTask<Void, Void, Bitmap> {
        WeakReference<MultiTag> tagWrapper;
        WeakReference<ViewHolder> holderWrapper;
        WeakReference<TagListFragment> tagListWrapper;

        AsynPicLoader(MultiTag tag, ViewHolder holder, TagListFragment fragment) {
            tagWrapper = new WeakReference<>(tag);
            holderWrapper = new WeakReference<>(holder);
            tagListWrapper = new WeakReference<>(fragment);
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            MultiTag multiTag = tagWrapper.get();
            if (multiTag == null) {
                HwLog.warn(TAG, "doInBackground: multiTag is null");
                return null;
            }
            return multiTag.getPicTag().buildThumbnail(0);
        }

        @Override
        public void onPostExecute(Bitmap photo) {
            ViewHolder holder = holderWrapper.get();
            if (holder != null && holder.photoTag == tagWrapper.get()) {
                setPhoto(photo, holder);
            }
            HwLog.debug(TAG, "run end Bitmap " + Thread.currentThread().getName());
        }
    }

    private static class SwipeLayoutListener extends SimpleSwipeListener {
        private final WeakReference<TagAdapter> host;
        private WeakReference<MultiTag> mt;

        private SwipeLayoutListener(TagAdapter tagAdapter, MultiTag multiTag) {
            host = new WeakReference<>(tagAdapter);
            mt = new WeakReference<>(multiTag);
        }

        @Override
        public void onClose(SwipeLayout swipeLayout) {
            TagAdapter tagAdapter = host.get();
            MultiTag multiTag = mt.get();

            // Only the tag whose time matches the pending delete is removed. The sentinel is reset
            // before the callback, so a later close of the same row does not delete it again.
            if (tagAdapter != null && multiTag != null
                    && tagAdapter.mDeletedTime == multiTag.getStartInSession()) {
                long deletedTime = tagAdapter.mDeletedTime;
                tagAdapter.mDeletedTime = Long.MIN_VALUE;
                tagAdapter.mCallbacks.onDelete(multiTag, deletedTime);
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            super.onOpen(layout);
            if (layout != null) {
                // Moves accessibility focus to the delete button when a row opens.
                View deleteView = layout.findViewById(R.id.imgdelete);
                if (deleteView != null) {
                    deleteView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
        }
    }
}
