/*
 * Shows a full-screen dialog that cannot be cancelled and holds a ViewPager with one page, a
 * PopUpFragment, along with a page indicator and a close image. onCreateView inflates the layout
 * and sets up the dialog. onActivityCreated then finds the views, sizes the pager from a card
 * width chosen by screen width, and attaches the adapter. The dialog closes through the close
 * image or when the page calls back through onCloseClicked. showDialogAllowingStateLoss is a
 * static helper that adds any DialogFragment.
 */
package com.braravia.inti.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.braravia.inti.R;
import com.braravia.inti.adapter.CustomPagerAdapter;
import com.braravia.inti.util.AppUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment for the popup.
 */
public class AnnouncementFragment extends DialogFragment implements PopUpFragment.PopUpFragmentCallback {

    View view;
    ImageView closeImg;
    ViewPager viewPager;
    CirclePageIndicator circlePageIndicator;

    public static AnnouncementFragment newInstance() {

        Bundle args = new Bundle();

        AnnouncementFragment fragment = new AnnouncementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_announcement, container, false);

        // Back presses and outside taps cannot close the dialog, so it is dismissed only through
        // the close image or onCloseClicked.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // A transparent window background means only the layout's own content shows over the
        // screen behind it.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        closeImg = view.findViewById(R.id.announcement_close_img);
        viewPager = view.findViewById(R.id.announcement_view_pager);
        circlePageIndicator = view.findViewById(R.id.announcement_indicator);

        // This must run after the lookups above, because it changes the layout params of both
        // closeImg and viewPager.
        setHeightForVp();

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(PopUpFragment.newInstance());

        // The child fragment manager makes this dialog the page's parent fragment, which
        // PopUpFragment casts to its callback so it can dismiss the dialog.
        CustomPagerAdapter adapter = new CustomPagerAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        circlePageIndicator.setViewPager(viewPager);

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            // The window is stretched to the whole screen, so the margins computed from the full
            // screen width place the card and close image correctly.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public static void showDialogAllowingStateLoss(FragmentManager fragmentManager,
                                                   DialogFragment fragment, String tag) {

        // Committing with state loss lets the dialog be added even after the host has saved its
        // state, where a plain commit would throw IllegalStateException.
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.add(fragment, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCloseClicked() {
        dismiss();
    }

    /**
     * Sets the height for the view pager.
     */
    private void setHeightForVp() {

        int cardWidth;
        int vpHeight;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthDp = AppUtil.pixelsToDp(displayMetrics.widthPixels);

        // Card width tiers in dp: 400 and wider gives 360, 360 to 399 gives 320, and anything
        // narrower gives 272.
        if (widthDp >= 400) {
            cardWidth = 360;
        }
        else {
            if(widthDp >= 360)
                cardWidth = 320;
            else
                cardWidth = 272;
        }

        // Keep the 272:417 aspect ratio of the card.
        vpHeight = cardWidth * 417 / 272;

        // Half the spare width lines the close image up with the card's right edge. For example, a
        // 380 dp screen picks a 320 dp card, giving a 490 dp pager height (320*417/272 in integer
        // math) and a 30 dp margin.
        int closeImgRightMargin = AppUtil.dpToPixels(getContext(), (widthDp - cardWidth) / 2);
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) closeImg.getLayoutParams();
        layoutParams.setMargins(0, 0, closeImgRightMargin, 0);
        closeImg.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams lp =
                (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        lp.height = AppUtil.dpToPixels(getContext(), vpHeight);
        viewPager.setLayoutParams(lp);
    }


}
