// Stands in for the uikit over-scroll listener: told the damped distance while content is pulled past an edge.
package com.huawei.uikit.hwoverscrolllayout.widget;

public interface HwOnOverScrollListener {
    void onTopOverScroll(int damping);

    void onBottomOverScroll(int damping);

    void onLeftOverScroll(int offset);

    void onRightOverScroll(int offset);
}
