// Stands in for the uikit fragment pager adapter: the androidx FragmentPagerAdapter.
package com.huawei.uikit.hwviewpager.widget;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public abstract class HwFragmentPagerAdapter extends FragmentPagerAdapter {
    public HwFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
