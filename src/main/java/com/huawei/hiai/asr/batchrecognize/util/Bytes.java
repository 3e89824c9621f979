package com.huawei.hiai.asr.batchrecognize.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import io.reactivex.Flowable;

/**
 * Reads a file as a stream of byte blocks.
 */
public final class Bytes {
    private Bytes() {
    }

    /**
     * @param file file to read
     * @param size block size; every block but the last is full
     * @return the blocks in file order
     */
    public static Flowable<byte[]> from(File file, int size) {
        return Flowable.generate(() -> new FileInputStream(file), (InputStream in, io.reactivex.Emitter<byte[]> emitter) -> {
            byte[] buffer = new byte[size];
            int count = 0;
            int read;
            while (count < size && (read = in.read(buffer, count, size - count)) > 0) {
                count += read;
            }
            if (count == 0) {
                emitter.onComplete();
            } else {
                emitter.onNext(count == size ? buffer : Arrays.copyOf(buffer, count));
            }
        }, FileUtil::closeStream);
    }
}
