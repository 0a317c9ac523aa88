/*
 * Feeds a ViewPager with zoomable images, one page per FeedImage. Each page inflates the
 * zoom_image layout and takes its TouchImageView. It caps zoom at four times, tags the view with
 * its position and URL, and loads the image with Picasso. The image view is then added to the
 * pager and returned as the page object.
 */
package com.braravia.inti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.braravia.inti.R;
import com.braravia.inti.model.FeedImage;
import com.mikeortiz.touch.TouchImageView;
import com.squareup.picasso.Picasso;

/**
 * Zoomable image adapter
 */

public class ZoomableImageAdapter extends PagerAdapter {
    /**
     * The maximum zoom passed to TouchImageView.setMaxZoom.
     */
    private static final int DEFAULT_ZOOM_MULTIPLIER = 4;
    private Context context;
    /**
     * Points at the image view of the most recently built page.
     */
    private TouchImageView imageView;
    private FeedImage[] imageUrlList;

    public ZoomableImageAdapter(Context context, FeedImage[] imageUrlList) {
        this.context = context;
        this.imageUrlList = imageUrlList;
    }

    @Override
    public int getCount() {
        return (imageUrlList != null ? imageUrlList.length : 0);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the image view itself, so a view matches only when it is that same
        // instance.
        return view == ((ImageView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FeedImage imageUrl = imageUrlList[position];

        LayoutInflater myInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = myInflater.inflate(R.layout.zoom_image, container, false);
        imageView = (TouchImageView) view.findViewById(R.id.image);

        imageView.setTag(position);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The URL is kept as a tag under R.string.view_pager_img, so code holding the view can
        // tell which image it shows.
        imageView.setTag(R.string.view_pager_img, imageUrlList[position].getUrlLink());
        imageView.setMaxZoom(DEFAULT_ZOOM_MULTIPLIER);

        Picasso.get().load(imageUrlList[position].getUrlLink())
                .placeholder(R.mipmap.img_icon_camera)
                .fit()
                .centerInside()
                .noFade()
                .into(imageView);

        ((ViewPager) container).addView(imageView);

        return imageView;
    }

    @Override
    public int getItemPosition(Object object){
        // POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the pager
        // rebuild all its pages.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
