package com.huawei.soundrecorder.ui.adapter;

/**
 * 分组
 *
 * @param <T> 分类对象
 */
public interface TextGroup<T> extends Comparable<T> {

    /**
     * 分类文本
     *
     * @return 分类文本
     */
    String getGroup();
}
