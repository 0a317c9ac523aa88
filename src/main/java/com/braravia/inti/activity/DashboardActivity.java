package com.braravia.inti.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.braravia.inti.DataController;
import com.braravia.inti.R;
import com.braravia.inti.fragment.AnnouncementFragment;
import com.braravia.inti.fragment.FeedImageFragment;
import com.braravia.inti.fragment_base.FragmentCourses;
import com.braravia.inti.fragment_base.FragmentEvent;
import com.braravia.inti.fragment_base.FragmentFeed;
import com.braravia.inti.fragment_base.FragmentNotification;
import com.braravia.inti.fragment_base.FragmentSettings;
import com.braravia.inti.fragment_base.YoutubeFragment;
import com.braravia.inti.model.FeedImage;
import com.braravia.inti.model.NavDrawerItem;
import com.braravia.inti.util.CustomAnalytics;
import com.braravia.inti.util.LocalCacheManager;
import com.braravia.inti.util.StringUtil;
import com.google.android.youtube.player.YouTubePlayer;
import com.pixplicity.multiviewpager.MultiViewPager;

import java.util.HashMap;

/**
 * The main screen after sign-in. It hosts the news feed and the screens chosen in the navigation
 * drawer (Home, the server's side bar entries, Logout), and opens the photo gallery for the feed.
 */
public class DashboardActivity extends BaseActivity implements FeedImageFragment.ImageOnClickListener {

    private static final String TAG = "DashboardActivity";

    private static final String ANNOUNCEMENT_TAG = "announcement";

    private static final int REQUEST_PHOTO_GALLERY = 201;

    /**
     * Page shown by each feed row's photo pager, keyed by row position, so a row shows the same
     * photo when it is drawn again. The feed replaces it on refresh.
     */
    public HashMap<Integer, Integer> rowViewPagerPositionReference = new HashMap<Integer, Integer>();

    /**
     * Photo pager of the row whose photo was last tapped; it is moved to the page the gallery
     * returns.
     */
    public MultiViewPager currentActiveViewPager;

    /**
     * Feed video player while it is in fullscreen, null otherwise.
     */
    public YouTubePlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_activity);

        initializeToolbar(getString(R.string.title_home));
        setupNavigationDrawer();
        navDrawerMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onNavDrawerItemClick(parent, position);
            }
        });

        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            showFragment(new FragmentFeed());
        }

        updateUserFreshchatRestore();

        // The study-path announcement is shown once, on the first dashboard after install.
        if (!LocalCacheManager.isOpenedAnnouncement(this)) {
            AnnouncementFragment.showDialogAllowingStateLoss(getSupportFragmentManager(),
                    AnnouncementFragment.newInstance(), ANNOUNCEMENT_TAG);
            LocalCacheManager.saveIsOpenedAnnouncement(this, true);
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment)
                .commit();
    }

    /**
     * The drawer always holds Home first and Logout last, with the server's entries in between.
     * An entry with is_web 1 is a web page; with is_web 0 its url names the screen to show.
     */
    private void onNavDrawerItemClick(AdapterView<?> parent, int position) {
        NavDrawerItem item = (NavDrawerItem) parent.getItemAtPosition(position);
        // Logout leaves the drawer as it is: once closed, the drawer asks for the unread count,
        // and there is no user then.
        if (position == parent.getCount() - 1) {
            logout();
            return;
        }
        navDrawerLayout.closeDrawers();

        if (position == 0) {
            showFragment(new FragmentFeed());
            return;
        }

        CustomAnalytics.sendAnalytics(this, CustomAnalytics.TAP_ACTION_TYPE,
                CustomAnalytics.SIDEBAR_ITEM_ACTION_OBJECT, "", item.getTitle());

        String url = item.getUrl();
        String videoId = getYoutubeVideoId(url);
        if (item.getIsWeb() == 1) {
            Intent intent = new Intent(this, WebviewContentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", item.getTitle());
            bundle.putString("url", url);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } else if ("events".equals(url)) {
            showFragment(new FragmentEvent());
        } else if ("courses".equals(url)) {
            showFragment(new FragmentCourses());
        } else if ("inbox".equals(url)) {
            showFragment(new FragmentNotification());
        } else if ("settings".equals(url)) {
            showFragment(new FragmentSettings());
        } else if ("questionaire".equals(url)) {
            startActivity(new Intent(this, QuestionaireFormActivity.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } else if (!StringUtil.isNullOrEmpty(videoId)) {
            // The video fragment sets no title of its own.
            setTitle(item.getTitle());
            showFragment(YoutubeFragment.newInstance(videoId));
        } else {
            Log.w(TAG, "no screen for side bar url " + url);
        }
    }

    /**
     * The "v" parameter of a YouTube watch link, e.g. "abc123" for
     * "https://www.youtube.com/watch?v=abc123"; null for any other url.
     */
    private String getYoutubeVideoId(String url) {
        if (StringUtil.isNullOrEmpty(url) || !url.contains("youtube.com/watch")) {
            return null;
        }
        return Uri.parse(url).getQueryParameter("v");
    }

    @Override
    public void onImageClick(String url, int position, FeedImage[] imageList, String title, String date) {
        DataController controller = (DataController) getApplicationContext();
        controller.selectedFeedImageList = imageList;
        controller.selectedFeedImageIndex = position;

        Intent intent = new Intent(this, ZoomablePhotoGalleryActivity.class);
        intent.putExtra(ZoomablePhotoGalleryActivity.IMAGE_URL, url);
        intent.putExtra("zoomImageTitle", title);
        // Raw posted date; the gallery formats it.
        intent.putExtra("zoomImageDate", date);
        startActivityForResult(intent, REQUEST_PHOTO_GALLERY);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super hands the fragments their own results (the settings' edit profile).
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO_GALLERY && resultCode == RESULT_OK && data != null
                && currentActiveViewPager != null) {
            // Shows in the feed row the photo the user last looked at in the gallery.
            currentActiveViewPager.setCurrentItem(data.getIntExtra("view_pager_selected_index", 0));
        }
    }

    /**
     * Turned on from the settings switch. No geofences are defined, so only the choice is kept.
     */
    public void triggerGeofencesDetection() {
        LocalCacheManager.saveGeofence(this, true);
    }

    /**
     * Turned off from the settings switch.
     */
    public void removeGeofencesDetection() {
        LocalCacheManager.saveGeofence(this, false);
    }

    /**
     * Back from the YouTube app or the page a video row opened: the row's loading dialog goes.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        dismissProgressDialog();
    }

    @Override
    public void onBackPressed() {
        // Back first takes a fullscreen feed video out of fullscreen.
        if (player != null) {
            player.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }
}
