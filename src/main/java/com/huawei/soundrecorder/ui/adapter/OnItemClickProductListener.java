package com.huawei.soundrecorder.ui.adapter;

/**
 * 列表 Item 点击回调监听
 *
 * @param <T> Item数据类型
 */
public interface OnItemClickProductListener<T> {
    /**
     * 点击回调函数
     *
     * @param item 点击项
     * @param position 位置
     */
    void onItemClick(T item, int position);
}
