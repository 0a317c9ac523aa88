/*
 * Shows a card offering a test. Tapping its button builds a URL from the stored user profile,
 * opens it in WebviewContentActivity, and asks the parent fragment to close the popup. The card's
 * side margins come from the screen width, using the same width tiers as AnnouncementFragment,
 * which hosts this page.
 */
package com.braravia.inti.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.braravia.inti.DataController;
import com.braravia.inti.R;
import com.braravia.inti.activity.BaseActivity;
import com.braravia.inti.activity.DashboardActivity;
import com.braravia.inti.activity.WebviewContentActivity;
import com.braravia.inti.model.UserDetail;
import com.braravia.inti.util.AppUtil;

/**
 * Fragment for the study path generator test.
 */
public class PopUpFragment extends Fragment {

    CardView parentCv;
    LinearLayout takeTestLl;
    PopUpFragmentCallback popUpFragmentCallback;

    public static PopUpFragment newInstance() {

        Bundle args = new Bundle();

        PopUpFragment fragment = new PopUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_pop_up, container, false);

        parentCv = rootView.findViewById(R.id.popup_parent_cv);
        takeTestLl = rootView.findViewById(R.id.popup_take_test_ll);

        setMarginsForCardView();

        try {
            // The parent must be a fragment that implements PopUpFragmentCallback. A parent of any
            // other type fails here, when the view is created, rather than at the first tap.
            popUpFragmentCallback = (PopUpFragmentCallback) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement Callback interface");
        }

        takeTestLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Context context = getContext();
                // The application object must be a DataController, whose stored profile supplies
                // the user details for the URL.
                DataController dataController = (DataController) context.
                        getApplicationContext();

                UserDetail userDetail = dataController.loadUserProfile().getUserDetail();
                // Email, mobile, name and school are each turned to text with String.valueOf, so a
                // null value becomes the text "null". Each is then URL-encoded so spaces or
                // ampersands cannot break the query string.
                String url = String.format("https://study-path.example/?email=%1$s&mobile_no=" +
                            "%2$s&name=%3$s&school=%4$s&platform=android",
                            Uri.encode(String.valueOf(userDetail.getEmail())),
                            Uri.encode(String.valueOf(userDetail.getMobilePhone())),
                            Uri.encode(String.valueOf(userDetail.getName())),
                            Uri.encode(String.valueOf(userDetail.getSchool())));


                ((BaseActivity) context).navDrawerLayout.closeDrawers();
                // The extras are an empty title, the built URL, and the flags hide_nav_bar and
                // is_study_path_generator, both set to true.
                Intent intent = new Intent(context,
                        WebviewContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "");
                bundle.putString("url", url);
                bundle.putBoolean("hide_nav_bar", true);
                bundle.putBoolean("is_study_path_generator", true);
                intent.putExtras(bundle);

                // The context must be a DashboardActivity for the transition cast below.
                context.startActivity(intent);
                ((DashboardActivity) context).overridePendingTransition(R.anim.enter,
                        R.anim.exit);

                // The host dialog is dismissed through the parent only after the web view screen
                // has been started.
                popUpFragmentCallback.onCloseClicked();
            }
        });

        return rootView;
    }

    /**
     * Callback to close the popup.
     */
    public interface PopUpFragmentCallback {
        public void onCloseClicked();
    }

    /**
     * Sets the side margins for the card view.
     */
    private void setMarginsForCardView() {

        int cardWidth;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthDp = AppUtil.pixelsToDp(displayMetrics.widthPixels);

        // Tiers: 400 dp and wider gives a 360 dp card, 360 to 399 gives 320, and anything narrower
        // gives 272.
        if (widthDp >= 400) {
            cardWidth = 360;
        }
        else {
            if(widthDp >= 360)
                cardWidth = 320;
            else
                cardWidth = 272;
        }

        // Equal margins on both sides center the card. For example, a 412 dp screen picks a 360 dp
        // card and leaves 52 dp, so each side gets 26 dp, converted to pixels.
        int parentCvMargin = AppUtil.dpToPixels(getContext(), (widthDp - cardWidth) / 2);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                parentCv.getLayoutParams();
        layoutParams.setMargins(parentCvMargin, 0,
                parentCvMargin, 0);
        parentCv.setLayoutParams(layoutParams);
    }
}
