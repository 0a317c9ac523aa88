/*
 * Shows sign-up as two pager tabs, with the Malaysian form first and the International form
 * second. The second newInstance factory puts a name, email and token into the intent under the
 * FB_* keys, and onCreate reads them back. If a token is present, both fragments are built with
 * all three values; otherwise both start blank. dpToPx converts the tab strip's side spacing from
 * dp to pixels for the current screen density.
 */
package com.braravia.inti.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.braravia.inti.R;
import com.braravia.inti.adapter.SignUpPagerAdapter;
import com.braravia.inti.fragment.InternationalSignUpFragment;
import com.braravia.inti.fragment.MalaysianSignUpFragment;
import com.braravia.inti.util.SlidingTabLayout;
import com.braravia.inti.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SignUpActivity extends BaseActivity {

    private ViewPager mViewPager;
    private SlidingTabLayout tabLayout;
    /**
     * Its order sets the tab order: index 0 is the Malaysian form and index 1 is the International
     * form.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    private static String FB_TOKEN = "FB_TOKEN";
    private static String FB_NAME = "FB_NAME";
    private static String FB_EMAIL = "FB_EMAIL";

    private String fbToken, fbName, fbEmail;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        mFirebaseAnalytics.setCurrentScreen(this, "Sign up", this.getClass().getSimpleName());

        // An intent from the plain factory has no extras, so all three values stay null.
        if(getIntent() != null && getIntent().getExtras() != null){
            fbToken = getIntent().getExtras().getString(FB_TOKEN);
            fbName = getIntent().getExtras().getString(FB_NAME);
            fbEmail = getIntent().getExtras().getString(FB_EMAIL);
        }


        initializeComponent();
    }

    private void initializeComponent() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);


        // Only the token decides which constructor is used, so the name or email passed on can
        // still be null even when a token is present.
        fragmentList.add(StringUtil.isNullOrEmpty(fbToken) ? MalaysianSignUpFragment.newInstance() : MalaysianSignUpFragment.newInstance(fbName, fbEmail, fbToken));
        fragmentList.add(StringUtil.isNullOrEmpty(fbToken) ? InternationalSignUpFragment.newInstance() : InternationalSignUpFragment.newInstance(fbName, fbEmail, fbToken));

        SignUpPagerAdapter signUpPagerAdapter = new SignUpPagerAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(signUpPagerAdapter);
        signUpPagerAdapter.notifyDataSetChanged();



        // Give the TabLayout the ViewPager
        tabLayout.setCustomTabView(R.layout.tab_order_text, R.id.textView_tab_order);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.red));
        tabLayout.setDistributeEvenly(true);
        // 68 dp is applied to both sides; for example, at density 2.0 each side becomes 136 px.
        tabLayout.setTabStripLeftRightSpace(SignUpActivity.dpToPx(68,this), SignUpActivity.dpToPx(68,this));
        tabLayout.setViewPager(mViewPager);
    }

    /**
     * Builds the intent for a blank sign-up with no prefilled values.
     */
    public static Intent newInstance(Context context) {
        Intent intent = new Intent(context, SignUpActivity.class);
        return intent;
    }

    public static Intent newInstance(Context context, String name, String email, String token) {
        Intent intent = new Intent(context, SignUpActivity.class);
        intent.putExtra(FB_NAME, name);
        intent.putExtra(FB_EMAIL, email);
        intent.putExtra(FB_TOKEN, token);
        return intent;
    }

    public static  int dpToPx(float dp, Context context){
        Resources r = context.getResources();
        // The cast truncates instead of rounding; for example, 68 dp at density 1.33 gives 90.44,
        // which becomes 90 px.
        int px = (int) (dp * r.getDisplayMetrics().density);
        return  px;
    }
}
