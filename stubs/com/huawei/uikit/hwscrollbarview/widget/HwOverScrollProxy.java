// Stands in for the uikit over-scroll proxy: tells a scrollbar how far its content is over-scrolled.
package com.huawei.uikit.hwscrollbarview.widget;

public interface HwOverScrollProxy {
    boolean isOverScroll();

    int getOverScrollOffset();
}
