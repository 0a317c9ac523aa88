/*
 * Shows one featured highlight as a network image with its title. Tapping the image logs an
 * analytics tap and opens the highlight's URL in WebviewContentActivity. The highlight is handed
 * in through newInstance and kept in a plain field.
 */
package com.braravia.inti.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braravia.inti.R;
import com.braravia.inti.activity.BaseActivity;
import com.braravia.inti.activity.WebviewContentActivity;
import com.braravia.inti.model.FeaturedHighlight;
import com.braravia.inti.util.CustomAnalytics;
import com.braravia.inti.util.VolleyHelper;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Implementation of the featured highlight fragment for the dashboard.
 */
public class FeaturedHighlightFragment extends Fragment {

    /**
     * This is set only by newInstance and is not stored in the arguments, so a fragment built
     * through the empty constructor keeps it null and shows the layout unbound.
     */
    private FeaturedHighlight featuredHighlight;

    public FeaturedHighlightFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance(FeaturedHighlight featuredhighlight) {

        FeaturedHighlightFragment fragment = new FeaturedHighlightFragment();
        fragment.featuredHighlight = featuredhighlight;
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.top_feed_fragment, container, false);
        NetworkImageView niv = rootView.findViewById(R.id.image);
        TextView tv = rootView.findViewById(R.id.title_textview_detail);
        if (featuredHighlight!= null) {
            // The image and click handler need both the image view and a container, whose context
            // supplies the Volley image loader and the activity to start from. The title is set
            // whenever the highlight exists.
            if (niv != null && container != null) {
                niv.setImageUrl(featuredHighlight.getImageURL(),
                        VolleyHelper.getInstance(container.getContext()).getImageLoader());
                niv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The tap is logged with the highlight's id and title before the web view
                        // screen opens.
                        CustomAnalytics.sendAnalytics(getContext(), "tap",
                                "feature_highlight",
                                featuredHighlight.getId(), featuredHighlight.getTitle());
                        Intent intent = new Intent(container.getContext(),
                                WebviewContentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", featuredHighlight.getTitle());
                        bundle.putString("url", featuredHighlight.getUrl());
                        intent.putExtras(bundle);
                        // The container's context starts the screen and is then cast to
                        // BaseActivity for the enter and exit transition, so the host must be a
                        // BaseActivity.
                        container.getContext().startActivity(intent);
                        ((BaseActivity) container.getContext()).overridePendingTransition(R.anim.enter,
                                R.anim.exit);

                    }
                });
            }
            tv.setText(featuredHighlight.getTitle());
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
