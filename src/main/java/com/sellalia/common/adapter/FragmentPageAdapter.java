/*
 * A ViewPager adapter over a caller-owned list of fragments; the page at each position is the list
 * element at that index.
 */
package com.sellalia.common.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以一组 Fragment 为页面的 ViewPager 适配器。翻到的页面收到 setUserVisibleHint(true)
 * （TxbjFragment2 等在其中加载数据），其余页面收到 false。
 */
public class FragmentPageAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public FragmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        // Under this flag off-screen pages are still resumed, and visibility reaches them only
        // through the hint.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
