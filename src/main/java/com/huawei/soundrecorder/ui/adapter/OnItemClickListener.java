package com.huawei.soundrecorder.ui.adapter;

/**
 * 列表 Item 点击回调监听
 *
 * @param <T> Item数据类型
 */
public interface OnItemClickListener<T> {
    /**
     * 点击回调函数
     *
     * @param value 点击项
     */
    void onItemClick(T value);
}
