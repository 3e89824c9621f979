/*
 * Pager adapter over a caller-supplied fragment list that makes each notifyDataSetChanged rebuild
 * every page.
 */
package com.android.soundrecorder.visual;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.util.ListCompat;
import com.huawei.uikit.hwviewpager.widget.HwFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class VisualFragmentAdapter extends HwFragmentPagerAdapter {
    private static final String TAG = "VisualFragmentAdapter";
    /**
     * Equals PagerAdapter.POSITION_NONE, which tells the pager an item is gone so its page is
     * recreated.
     */
    private static final int ResetPositon = -2;

    private List<Fragment> fragmentList;
    private int mChildCount = 0;

    public VisualFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        fragmentList = fragments;
    }

    @Override
    public int getItemPosition(Object object) {
        HwLog.debug(TAG, "getItemPosition mChildCount:" + mChildCount);
        // After notifyDataSetChanged sets mChildCount to the item count, that many following calls
        // answer -2; e.g. 3 fragments give three -2 answers, then the default answer resumes.
        if (mChildCount > 0) {
            mChildCount--;
            return ResetPositon;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public Fragment getItem(int arg0) {
        // An empty result from ListCompat.get yields null.
        return ListCompat.get(fragmentList, arg0).orElse(null);
    }

}
