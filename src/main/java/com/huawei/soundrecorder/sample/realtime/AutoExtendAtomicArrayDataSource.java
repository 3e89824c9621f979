/*
 * Holds sample values in an array that grows when set writes past its end, and reports as its
 * length the number of set calls rather than the capacity. Growth happens under a private lock and
 * re-checks the length inside it, so a writer that waited on the lock does not grow the array a
 * second time.
 */
package com.huawei.soundrecorder.sample.realtime;

import com.huawei.soundrecorder.sample.AudioSampler;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * 可自动扩容的数组容器
 */
public class AutoExtendAtomicArrayDataSource extends AudioSampler.AtomicArrayDataSource {
    private final Object lock = new Object();
    private AtomicInteger currentLength = new AtomicInteger(0);

    /**
     * 构造函数
     *
     * @param size 数组初始大小
     */
    public AutoExtendAtomicArrayDataSource(int size) {
        super(size);
    }

    @Override
    public void set(int index, int value) {
        if (array.length() <= index) {
            // 需要扩容
            synchronized (lock) {
                int oldLength = array.length();
                if (oldLength <= index) {
                    // Doubles the capacity, or jumps straight to index + 1 when that is larger;
                    // e.g. capacity 1024 and index 3000 gives max(2048, 3001) = 3001.
                    AtomicIntegerArray newArray = new AtomicIntegerArray(Math.max(oldLength * 2, index + 1));
                    for (int i = 0; i < oldLength; i++) {
                        newArray.set(i, array.get(i));
                    }
                    array = newArray;
                }
            }
        }
        super.set(index, value);
        // Counts calls, not the highest index, so writing the same index twice adds two to
        // length().
        currentLength.getAndIncrement();
    }

    @Override
    public int length() {
        return currentLength.get();
    }
}
