package com.huawei.soundrecorder;

import android.view.View;

/**
 * 录音列表item点击监听接口
 */
public interface RecordListItemClickListener {
    /**
     * 列表item点击事件回调
     *
     * @param itemView 被点击的view
     * @param position 当前item在列表中的位置
     */
    void onClick(View itemView, int position);

    /**
     * 列表item长点击事件回调
     *
     * @param itemView 被点击的view
     * @param position 当前item在列表中的位置
     */
    boolean onLongClick(View itemView, int position);

    /**
     * 通话入口按钮点击事件回调
     *
     * @param itemView 被点击的view
     * @param position 当前item在列表中的位置
     */
    void onCallEntranceClick(View itemView, int position);
}
