/*
 * Shows one dashboard feed image loaded over the network and reports taps to the hosting activity,
 * passing the image URL, position, full image list, title and date. newInstance stores url,
 * position, title and date in the arguments, and keeps the list and pager in a static and a field.
 * onCreateView reads these back and builds the view. On a tap, the dashboard is first told which
 * pager the image belongs to, and then its onImageClick is called.
 */
package com.braravia.inti.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import androidx.fragment.app.Fragment;

import com.braravia.inti.R;
import com.braravia.inti.activity.DashboardActivity;
import com.braravia.inti.model.FeedImage;
import com.braravia.inti.util.StringUtil;
import com.braravia.inti.util.VolleyHelper;
import com.android.volley.toolbox.NetworkImageView;
import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.pixplicity.multiviewpager.MultiViewPager;

/**
 * Fragment implementation for the image fragment in the dashboard.
 */
public class FeedImageFragment extends Fragment {

    /**
     * These statics are shared by every instance and overwritten by each newInstance call.
     * onCreateView re-reads url and index from this fragment's arguments. imageList is not in
     * arguments, so it holds the list from the latest newInstance call. Title and date are this
     * instance's own, read from its arguments.
     */
    private static String imageUrl;
    private static FeedImage[] imageList;
    private static int index;
    private String title;
    private String date;

    View view;
    PhotoView photoView;
    PhotoView photoView2;
    View mParent;
    View mBg;
    Info mInfo;
    /**
     * This is set only by newInstance and handed to the dashboard on a tap, so the dashboard knows
     * which pager the tapped image came from.
     */
    private MultiViewPager viewPager;

    public static FeedImageFragment newInstance(String url, int position, FeedImage[] list,
                                                String imgTitle, String imgDate,
                                                MultiViewPager multiViewPager) {
        FeedImageFragment feedImageFragment = new FeedImageFragment();
        imageUrl = url;
        index = position;
        imageList = list;
        feedImageFragment.viewPager = multiViewPager;

        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("index", position);
        args.putString("title", imgTitle);
        args.putString("date", imgDate);
        feedImageFragment.setArguments(args);
        return feedImageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // This overwrites the shared statics with this instance's values. A missing arguments
        // bundle gives an empty URL, which makes the check below return no view.
        imageUrl = getArguments() != null ? getArguments().getString("url") : "";
        index = getArguments() != null ? getArguments().getInt("index") : 0;
        title = getArguments() != null ? getArguments().getString("title") : "";
        date = getArguments() != null ? getArguments().getString("date") : "";


        // A null view is returned when there is no URL or the fragment is not attached.
        if (StringUtil.isNullOrEmpty(imageUrl) || !isAdded())
            return null;

        // Copying into finals lets the click handler keep this instance's values after another
        // instance overwrites the statics.
        final String url = imageUrl;
        final int i = index;
        final FeedImage[] list = imageList;
        view = inflater.inflate(R.layout.feed_image_fragment,null);
        NetworkImageView niv = view.findViewById(R.id.fragment_page_img);

        photoView = (PhotoView) view.findViewById(R.id.fragment_page_img_photo);
        photoView2 = (PhotoView) view.findViewById(R.id.fragment_page_img_photo2);
        mParent = view.findViewById(R.id.parent);
        mBg = view.findViewById(R.id.bg);
        AlphaAnimation inAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation outAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);

        // The launcher icon is the starting image for both photo views.
        photoView.setImageResource(R.mipmap.ic_launcher);
        photoView2.setImageResource(R.mipmap.ic_launcher);

        if (niv != null && container != null) {
            niv.setImageUrl(url, VolleyHelper.getInstance(container.getContext()).getImageLoader());
            // A tap needs the activity to be a DashboardActivity that implements
            // ImageOnClickListener. The pager is set on the dashboard before onImageClick runs, so
            // it is already current when the click is handled.
            niv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DashboardActivity) getActivity()).currentActiveViewPager = viewPager;
                    ((ImageOnClickListener) getActivity()).onImageClick(url, i, list, title,
                            date);

                }
            });
        }

        return view;
    }

    /**
     * Interface to listen for image click.
     */
    public interface ImageOnClickListener {
        /**
         * Receives the tapped image's URL, its index in imageList, the list itself, and the
         * image's title and date.
         */
        void onImageClick(String url, int position, FeedImage[] imageList, String title,
                          String date);
    }
}
