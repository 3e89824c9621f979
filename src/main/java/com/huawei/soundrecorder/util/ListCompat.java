package com.huawei.soundrecorder.util;

import java.util.List;
import java.util.Optional;

/**
 * List access that does not throw for a null list or an index out of range.
 */
public class ListCompat {
    private ListCompat() {
    }

    /**
     * An empty Optional when the list is null, the index is out of range or the element is null.
     */
    public static <T> Optional<T> get(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(list.get(index));
    }
}
