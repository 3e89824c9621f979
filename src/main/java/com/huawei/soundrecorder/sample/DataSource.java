package com.huawei.soundrecorder.sample;

import android.util.Pair;

import java.util.List;
import java.util.function.Consumer;

/**
 * 音频采样数据（振幅）
 */
public interface DataSource {
    /**
     * 无数据. Its own instance: AtomicArrayDataSource.EMPTY read here is still null when that class
     * is initialized first, since it initializes this interface (default method) before its fields.
     */
    DataSource EMPTY = new AudioSampler.AtomicArrayDataSource(0);

    /**
     * 获取第 idx 个采样值
     *
     * @param idx 下标
     * @return 采样值
     */
    int get(int idx);

    /**
     * 采样个数
     *
     * @return 个数
     */
    int length();

    /**
     * 数据全部就绪后回调静音区间（起止下标）
     *
     * @param maxAsMute 不大于此值视为静音
     * @param muteSectionsPeeker 回调
     */
    void peekMuteSections(int maxAsMute, Consumer<List<Pair<Integer, Integer>>> muteSectionsPeeker);

    /**
     * 全部采样值
     *
     * @return 数组
     */
    default int[] toArray() {
        int[] values = new int[length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = get(i);
        }
        return values;
    }
}
