// Stands in for the uikit linkage callback: lets an over-scroll layout ask about a linked view (an app bar).
package com.huawei.uikit.hwoverscrolllayout.widget;

public interface HwLinkageViewInfoCallBack {
    boolean isLinkageViewOverScrolled();

    boolean hasLinkageView();

    int getLinkageViewState();
}
