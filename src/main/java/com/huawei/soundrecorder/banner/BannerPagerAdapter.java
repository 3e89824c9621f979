/*
 * Supplies banner image pages to a RecyclerView-based pager, optionally as an endless loop.
 * setData copies the data into an internal list. In loop mode the adapter reports far more items
 * than it holds. Every adapter position is folded back onto the list by getRealPosition before
 * binding or reporting a click.
 */
package com.huawei.soundrecorder.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soundrecorder.util.AppUtils;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.bean.BannerInfo;
import com.huawei.soundrecorder.model.remote.connect.NetHelper;
import com.huawei.soundrecorder.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends RecyclerView.Adapter<BannerPagerAdapter.BannerViewHolder> {
    private List<BannerInfo> mList;

    private boolean mIsCanLoop;

    private Context mContext;

    private BannerViewPager.OnPageClickListener mPageClickListener;

    public BannerPagerAdapter(Context context) {
        mList = new ArrayList<>(16);
        mContext = context;
    }

    @Override
    public final BannerViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_view, container,
                false);
        return new BannerViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(BannerViewHolder holder, int position) {
        int realPos = getRealPosition(position, getListSize());
        // The listener recomputes the real index at click time from the current list size rather
        // than reusing realPos.
        holder.itemView.setOnClickListener(v -> {
            if (mPageClickListener != null) {
                mPageClickListener.onPageClick(v, getRealPosition(position, getListSize()));
            }
        });

        // Guards the empty list, where getRealPosition returns 0 but there is no element to bind.
        if (realPos < mList.size() && realPos >= 0) {
            bindData(holder, mList.get(realPos));
        }
    }

    private void bindData(BannerViewHolder holder, BannerInfo data) {
        holder.mPreloadView.setVisibility(View.GONE);
        // The banner title serves as the accessibility description of the whole page.
        holder.itemView.setContentDescription(data.getTitle());
        NetHelper.getInstance().loadImage(AppUtils.getApp(), data.getUrl(), holder.mImageView, 0,
                0);
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final int getItemCount() {
        // In loop mode with more than one item, report a large count so the pager can scroll endlessly
        return (!mIsCanLoop || getListSize() <= 1) ? getListSize() : 1000;
    }

    protected List<BannerInfo> getData() {
        return mList;
    }

    protected void setData(List<BannerInfo> data) {
        // A null list is ignored and the old data is kept. Otherwise the elements are copied, so
        // later changes to the caller's list do not reach the adapter.
        if (data != null) {
            mList.clear();
            mList.addAll(data);
        }
    }

    protected void setCanLoop(boolean canLoop) {
        mIsCanLoop = canLoop;
    }

    protected void setPageClickListener(BannerViewPager.OnPageClickListener listener) {
        this.mPageClickListener = listener;
    }

    protected int getListSize() {
        return mList == null ? 0 : mList.size();
    }

    public static int getRealPosition(int position, int listSize) {
        if (listSize == 0) {
            return 0;
        } else {
            // Adding listSize first keeps slightly negative positions non-negative. For example,
            // with listSize 3, position 7 maps to 1 and position -1 maps to 2, while positions
            // below -listSize still give a negative result.
            return (position + listSize) % listSize;
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        private ImageView mPreloadView;
        private RoundImageView mImageView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.banner_image);
            mPreloadView = itemView.findViewById(R.id.banner_preload);
        }
    }
}
