package com.braravia.inti.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter of the sign-up screen: page 0 is the Malaysian form, page 1 the international one.
 */
public class SignUpPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;

    public SignUpPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList) {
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

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Malaysian";
            case 1:
                return "International";
            default:
                return null;
        }
    }
}
