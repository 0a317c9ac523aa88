/*
 * Serves the pages of a view pager from a list of fragments given at construction, in list order.
 */
package com.braravia.inti.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, one page each.
 */
public class CustomPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page order and page count both come from this list; the adapter keeps the caller's list and
     * returns its fragment instances.
     */
    private List<Fragment> fragmentList;

    public CustomPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList) {
        super(fragmentManager);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
