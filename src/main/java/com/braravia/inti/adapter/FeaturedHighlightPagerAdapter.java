/*
 * Pages through featured highlights, building one FeaturedHighlightFragment per list entry; the
 * state-saving base class destroys pages that are out of range and keeps their saved state. The
 * list must not be null, because getCount and getItem read it without a check.
 */
package com.braravia.inti.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.braravia.inti.fragment.FeaturedHighlightFragment;
import com.braravia.inti.model.FeaturedHighlight;

import java.util.List;

public class FeaturedHighlightPagerAdapter extends FragmentStatePagerAdapter {

    private List<FeaturedHighlight> featuredHighlightList;

    public FeaturedHighlightPagerAdapter(FragmentManager fragmentManager, List<FeaturedHighlight> list) {
        super(fragmentManager);
        this.featuredHighlightList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return FeaturedHighlightFragment.newInstance(featuredHighlightList.get(position));
    }

    @Override
    public int getCount() {
        return featuredHighlightList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // replaced list contents are always shown.
        return POSITION_NONE;
    }
}
