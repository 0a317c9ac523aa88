/*
 * Supplies the pages of one post's photo pager, one FeedImageFragment per FeedImage. Each fragment
 * receives its photo's URL, its index, the full array, the post's title and date, and the pager
 * itself. FeedContentAdapter creates one of these for each row with more than one photo.
 */
package com.braravia.inti.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.braravia.inti.fragment.FeedImageFragment;
import com.braravia.inti.model.FeedImage;
import com.pixplicity.multiviewpager.MultiViewPager;

public class FeedImageGalleryAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private FeedImage[] imageUrlList;

    private MultiViewPager viewPager;
    private String title;
    private String date;

    public FeedImageGalleryAdapter(FragmentManager fm, FeedImage[] imageUrlList, String title, String date, MultiViewPager viewPager) {
        super(fm);
        this.imageUrlList = imageUrlList;
        this.title = title;
        this.date = date;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        return imageUrlList != null ? imageUrlList.length : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // The position is expected to be in range. A null array gives a count of 0, so the pager
        // never asks for a page.
        return imageUrlList != null ? FeedImageFragment.newInstance(imageUrlList[position].getUrlLink(), position, imageUrlList,
                title, date, viewPager) : null;
    }
}
