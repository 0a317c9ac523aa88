/*
 * Binds news-feed posts to list rows; a row can show an HTML body, one photo, a swipeable photo
 * pager or an embedded YouTube player. getView reuses rows through ViewHolder, chooses the media
 * by feed type and photo count, and wires three tap paths. A link inside the text opens
 * startUrlWebViewActivity. Any other tap on the text or the row either launches the YouTube app
 * for type 4 posts or opens the post through startFeedWebViewActivity. The last page viewed in
 * each row is kept in DashboardActivity.rowViewPagerPositionReference, so a rebound row returns to
 * that page; the context must be a DashboardActivity.
 */
package com.braravia.inti.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.braravia.inti.R;
import com.braravia.inti.activity.DashboardActivity;
import com.braravia.inti.activity.WebviewContentActivity;
import com.braravia.inti.model.Feed;
import com.braravia.inti.model.FeedImage;
import com.braravia.inti.util.CustomAnalytics;
import com.braravia.inti.util.DateTimeUtil;
import com.braravia.inti.util.LinkUtils;
import com.braravia.inti.util.VolleyHelper;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.pixplicity.multiviewpager.MultiViewPager;

import java.util.List;

public class FeedContentAdapter extends ArrayAdapter {
    private Context context;
    private List<Feed> data;

    /**
     * This key is passed to the initialize call of every embedded player fragment.
     */
    public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
    public FeedContentAdapter(Context context, int resource, List<Feed> objects) {
        super(context, resource, objects);
        this.context = context;
        this.data = objects;
    }

    /**
     * Appends to the same list the ArrayAdapter was built on, so the base class counts the new
     * items. notifyDataSetChanged then redraws the visible rows. The constructor's list must
     * therefore allow addAll.
     */
    public void addAllItems(List<Feed> feedList) {
        data.addAll(feedList);
        notifyDataSetChanged();
    }

    /**
     * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    public class ViewHolder {
        MultiViewPager multiViewPager;
        TextView dateTextView;
        TextView descTextView;
        TextView titleTextView;
        NetworkImageView imageView;
        ImageView imagePlayButton;
        FrameLayout youtubeLayout;
        LinearLayout wholeFeed;
        YouTubePlayer youTubePlayer;
    }

    /**
     * Fallback id counter for YouTube containers before API 17. It grows by one for every video
     * container given an id and is never reset.
     */
    private int id = 1001;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Feed feed = data.get(position);
        View rowView = convertView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null entry skips all binding and gets the empty placeholder layout in the else branch.
        if (feed != null) {
            final ViewHolder viewHolder;

            // Rows are recycled here, so every view whose state depends on the feed must be set
            // again on both paths. The empty placeholder row holds no ViewHolder, so it is not reused.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                // inflate the layout
                rowView = inflater.inflate(R.layout.feed_content_row, null);
                viewHolder.multiViewPager = rowView.findViewById(R.id.feed_img_viewpager);
                viewHolder.dateTextView = (TextView) rowView.findViewById(R.id.txt_feed_date);
                viewHolder.descTextView = (TextView) rowView.findViewById(R.id.txt_feed_content);
                viewHolder.titleTextView = (TextView) rowView.findViewById(R.id.txt_feed_title);
                viewHolder.imageView = (NetworkImageView) rowView.findViewById(R.id.feed_img);
                viewHolder.imagePlayButton = (ImageView) rowView.findViewById(R.id.feed_img_play);
                viewHolder.youtubeLayout = (FrameLayout) rowView.findViewById(R.id.youtube_layout);
                viewHolder.wholeFeed = (LinearLayout) rowView.findViewById(R.id.feed_layout);

                rowView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            // The pager's view id is parsed from the feed id string, for example "12" gives 12.
            // Integer.valueOf throws NumberFormatException for an id that is not a whole number.
            viewHolder.multiViewPager.setId(Integer.valueOf(feed.getId()));
            viewHolder.dateTextView.setText(DateTimeUtil.getDisplayDateFormat2(
                    context, feed.getPostedAt()));
            // Html.fromHtml turns the post's HTML markup into styled text before LinkUtils adds
            // tappable links to it.
            viewHolder.descTextView.setText(Html.fromHtml(feed.getContent()));

            // Type 1 shows the single-image view here. loadFeedImageGallery, called further down,
            // sets this view's visibility again from the photo count.
            if (feed.getFeedTypeId() == 1) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageView.setVisibility(View.GONE);
            }
            // Type 5 posts embed a YouTube player inside the row, and every other type hides the
            // player container in the else branch.
            if (feed.getFeedTypeId() == 5) {

                // The video id is the text after the last slash, or after the last v= when the
                // link contains one. A link ending in /abc gives abc; one ending in watch?v=xyz
                // gives xyz, because the v= rule runs second and wins.
                String videoID = feed.getUrlLink().substring(feed.getUrlLink().lastIndexOf("/") + 1);
                if (feed.getUrlLink().contains("v=")) {
                    videoID = feed.getUrlLink().substring(feed.getUrlLink().lastIndexOf("v=") + 2);
                }

                viewHolder.youtubeLayout.setVisibility(View.VISIBLE);

                // This local copy of the counter is the id that devices below API 17 receive.
                int id = this.id;
                // The container needs a unique id for the fragment transaction; a recycled row keeps
                // the one it got, so its new player replaces the old one. generateViewId exists only
                // from API 17, so older devices use the counter.
                if (viewHolder.youtubeLayout.getId() == R.id.youtube_layout) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        viewHolder.youtubeLayout.setId(View.generateViewId());
                    }
                    else
                    {
                        viewHolder.youtubeLayout.setId(id);
                    }
                    // The counter advances on every first-time assignment, including those where
                    // generateViewId supplied the id.
                    this.id += 1;
                }
                Log.i("####", "layoutgetid -" + viewHolder.youtubeLayout.getId());
                Log.i("####", "layout_id =" + viewHolder.youtubeLayout.getId());

                // The container is looked up again under its new id. A null result skips the
                // player setup for this bind.
                FrameLayout layout = (FrameLayout) rowView.findViewById(viewHolder.youtubeLayout.getId());
                if (layout != null) {

                    // A new player fragment is made on every bind and replaces the row's previous
                    // one; it is kept off the back stack, so Back does not remove players.
                    YouTubePlayerSupportFragment fragment = new YouTubePlayerSupportFragment();

                    ((DashboardActivity) context).getSupportFragmentManager().beginTransaction().replace(viewHolder.youtubeLayout.getId(), fragment).commit();
                    // Copied into a final local so that the anonymous initialization listener can
                    // read it.
                    final String finalVideoID = videoID;
                    fragment.initialize(API_KEY, new YouTubePlayer.OnInitializedListener() {
                        @Override
                        public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer youTubePlayer,
                                                            boolean wasRestored) {

                            // A video is cued only for a fresh player.
                            if (!wasRestored) {
                                youTubePlayer.cueVideo(finalVideoID);

                                // The fullscreen state drives the activity's orientation. Entering
                                // fullscreen stores this player in DashboardActivity.player and
                                // forces landscape; leaving clears that field and forces portrait.
                                youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                                    @Override
                                    public void onFullscreen(boolean isFullscreen) {
                                        if(!isFullscreen)
                                        {

                                            ((DashboardActivity) context).player = null;
                                            ((DashboardActivity) context).setRequestedOrientation(
                                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        }
                                        else
                                        {
                                            ((DashboardActivity) context).player = youTubePlayer;
                                            ((DashboardActivity) context).setRequestedOrientation(
                                                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        }


                                    }
                                });
                            }
                        }

                        @Override
                        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                            Log.d("testingggg", "rarasadasdasdadasd");
                        }

                    });
                }
            }
            else {
                viewHolder.youtubeLayout.setVisibility(View.GONE);
            }
            // Turns links in the description into tappable spans. A tap on a link opens that link;
            // any other tap on the text repeats the row's own click handling.
            LinkUtils.autoLink(viewHolder.descTextView, new LinkUtils.OnClickListener() {

                @Override
                public void onLinkClicked(String link) {
                    startUrlWebViewActivity(feed, link);
                }

                @Override
                public void onClicked() {
                    sendAnalytics(feed);

                    // feed_type_id 4 is youtube link
                    if (feed.getFeedTypeId() == 4) {

                        // The loading dialog is shown before the YouTube app is started. If no
                        // installed app handles the vnd.youtube scheme, ActivityNotFoundException
                        // sends the post to the web view instead.
                        try {
                            ((DashboardActivity)context).showProgressDialogWithCustomizedMsg(context.getString(R.string.msg_loading_please_wait));
                            // The id is the link with the watch-page prefix removed. A link in any
                            // other form is passed on whole as the id.
                            String id = feed.getUrlLink().replace("https://www.youtube.com/watch?v=", "");
                            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + id));
                            // FLAG_ACTIVITY_NEW_TASK starts the external app in its own task.
                            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(appIntent);
                        } catch (ActivityNotFoundException ex) {
                            // open in WebviewContentActivity
                            startFeedWebViewActivity(feed);
                        }
                    } else {
                        // open in WebviewContentActivity
                        startFeedWebViewActivity(feed);
                    }
                }
            });
            viewHolder.titleTextView.setText(feed.getTitle());
            viewHolder.multiViewPager.setId(Integer.valueOf(feed.getId()));
            // Runs after the type checks above, so its visibility choices for the image view and
            // the play button are the ones that last.
            this.loadFeedImageGallery(rowView, position, viewHolder.multiViewPager, viewHolder.imageView, viewHolder.imagePlayButton,
                    feed.getPhotos(), feed.getTitle(), feed.getPostedAt(), feed.getFeedTypeId());
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same branching as the text's onClicked handler above: analytics first, then
                    // the YouTube app for type 4, else the web view.
                    sendAnalytics(feed);
                    // feed_type_id 4 is youtube link
                    if (feed.getFeedTypeId() == 4) {
                        try {
                            ((DashboardActivity)context).showProgressDialogWithCustomizedMsg(context.getString(R.string.msg_loading_please_wait));
                            String id = feed.getUrlLink().replace("https://www.youtube.com/watch?v=", "");
                            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + id));
                            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(appIntent);
                        } catch (ActivityNotFoundException ex) {
                            // open in WebviewContentActivity
                            startFeedWebViewActivity(feed);
                        }
                    } else {
                        // open in WebviewContentActivity
                        startFeedWebViewActivity(feed);
                    }
                }
            });
        } else {
            rowView = inflater.inflate(R.layout.content_empty_xml, null);
        }
        return rowView;
    }

    /**
     * Both non-link tap paths call this before navigating; it logs the post id and title under the
     * newsfeed label.
     */
    private void sendAnalytics(Feed feed) {
        CustomAnalytics.sendAnalytics(context, "tap", "newsfeed", feed.getId(), feed.getTitle());
    }

    /**
     * Does nothing when the post's link is null or empty, so tapping such a post only sends
     * analytics.
     */
    private void startFeedWebViewActivity(Feed feed) {
        // open in WebviewContentActivity
        if (feed.getUrlLink() != null && feed.getUrlLink().length() > 0) {
            Intent intent = new Intent(context, WebviewContentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("feed_id", feed.getId());
            bundle.putString("url", feed.getUrlLink());
            bundle.putString("title", feed.getTitle());
            bundle.putBoolean("is_feed", true);
            intent.putExtras(bundle);
            context.startActivity(intent);
            //Start animation
            ((DashboardActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    /**
     * Opens a link found inside the post text rather than the post's own link. is_link marks this
     * case alongside is_feed.
     */
    private void startUrlWebViewActivity(Feed feed, String link) {
        Intent intent = new Intent(context, WebviewContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("feed_id", feed.getId());
        bundle.putString("url", link);
        bundle.putString("title", feed.getTitle());
        bundle.putBoolean("is_link", true);
        bundle.putBoolean("is_feed", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
        //Start animation
        ((DashboardActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Picks the media area from the photo count. More than one photo shows the pager. Exactly one
     * shows a single Volley-loaded image, with a play overlay for type 4. No photos hides all
     * three views.
     */
    private void loadFeedImageGallery(final View convertView, final int rowPosition, final MultiViewPager feedImgViewPager,
                                      final NetworkImageView imageView, ImageView playButton,
                                      FeedImage[] feedImageList, final String title, final String date,
                                      int feedTypeId) {
        if (feedImageList != null && feedImageList.length > 0) {
            if (feedImageList.length > 1) {
                feedImgViewPager.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                // A new gallery adapter is built on every bind, using the activity's fragment
                // manager and this post's photos, title and date.
                final FeedImageGalleryAdapter pagerAdapter = new FeedImageGalleryAdapter(
                        ((DashboardActivity) context).getSupportFragmentManager(),
                        feedImageList, title, date, feedImgViewPager);
                // The list may hold the row detached while it binds it, so the pager gets its
                // adapter once the row is laid out, when the photo pages can be put in it.
                feedImgViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        feedImgViewPager.setAdapter(pagerAdapter);
                        // The pager is tagged with its row position.
                        feedImgViewPager.setTag(rowPosition);
                        pagerAdapter.notifyDataSetChanged();
                        if (convertView != null) {
                            // Restores the page saved for this row position, without animation. If
                            // the user left row 3 on page 2, the map holds 3 mapped to 2 and the
                            // pager reopens at page 2.
                            if (!((DashboardActivity) context).rowViewPagerPositionReference.isEmpty() &&
                                    ((DashboardActivity) context).rowViewPagerPositionReference.containsKey(rowPosition)) {
                                feedImgViewPager.setCurrentItem(
                                        ((DashboardActivity) context).rowViewPagerPositionReference.get(rowPosition), false);
                            }
                        }
                    }
                });
                feedImgViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // A page is saved only while the pager and all its ancestors are visible
                        // and attached, so page changes on a hidden pager are not recorded for the
                        // row.
                        if (feedImgViewPager.isShown()) {
                            ((DashboardActivity) context).rowViewPagerPositionReference.put(rowPosition, position);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            } else {
                // With exactly one photo, only that entry's URL is used.
                String imgUrlLink = feedImageList[0].getUrlLink();
                feedImgViewPager.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // NetworkImageView fetches the image asynchronously through the shared Volley
                // ImageLoader and shows it once loaded.
                imageView.setImageUrl(imgUrlLink, VolleyHelper.getInstance(context).getImageLoader());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the feed as a tap on the row does; the row's listener sends the
                        // analytics.
                        convertView.performClick();
                    }
                });
                // The play overlay appears only for type 4 posts, which launch the YouTube app on
                // a tap; every other single-photo row hides it.
                if (feedTypeId == 4) {
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);
                }
            }
        } else {
            // With no photos, all three media views are hidden, so a recycled row shows no
            // leftover image or pager.
            feedImgViewPager.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }
    }
}
