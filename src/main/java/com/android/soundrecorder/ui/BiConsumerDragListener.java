/*
 * Adapts a plain BiConsumer to the app bar controller's drag callback, passing each drag's two int
 * arguments straight to the consumer.
 */
package com.android.soundrecorder.ui;

import huawei.android.widget.appbar.HwExpandedAppbarController;

import java.util.function.BiConsumer;

public final class BiConsumerDragListener implements HwExpandedAppbarController.OnDragListener {
    public final BiConsumer consumer;

    public BiConsumerDragListener(BiConsumer consumerVar) {
        consumer = consumerVar;
    }

    @Override
    public final void onDrag(int index, int size) {
        consumer.accept(index, size);
    }
}
