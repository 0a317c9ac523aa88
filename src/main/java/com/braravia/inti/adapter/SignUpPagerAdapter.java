package com.braravia.inti.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Pager adapter of the sign-up screen: page 0 is the Malaysian form, page 1 the international one.
 */
public class SignUpPagerAdapter extends CustomPagerAdapter {

    public SignUpPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList) {
        super(fragmentManager, fragmentList);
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
