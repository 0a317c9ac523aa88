/*
 * Shows the feed images held in the application object's selectedFeedImageList as a swipeable
 * pager, starting at selectedFeedImageIndex, with a title, a date, a download button and a share
 * button. A page-change listener stores the selected position, and onBackPressed returns it as the
 * result extra "view_pager_selected_index". The buttons find the current page's ImageView by a tag
 * equal to its position. onSaveInstanceState writes an IMAGE_URL marker, so a recreated instance
 * sees it in onCreate and finishes.
 */
package com.braravia.inti.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.braravia.inti.DataController;
import com.braravia.inti.R;
import com.braravia.inti.adapter.ZoomableImageAdapter;
import com.braravia.inti.request.DownloadImageToGalleryTask;
import com.braravia.inti.util.DateTimeUtil;
import com.braravia.inti.util.ShareLinkHelper;
import com.braravia.inti.util.StringUtil;

public class ZoomablePhotoGalleryActivity extends BaseActivity {

    private static final String TITLE_NAME = "Foto";
    /**
     * Updated by the pager listener and returned to the caller by onBackPressed.
     */
    private int currentSelectedIndex;
    private static final int DEFAULT_ZOOM_MULTIPLIER = 4;
    /**
     * Used both as the intent extra for the image URL and as the marker key in saved state.
     */
    public static final String IMAGE_URL = "IMAGE_URL";
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zoom_image_viewpager);
        setTitle(TITLE_NAME);

        // The key is present in saved state only because onSaveInstanceState writes it, so any
        // recreation, such as a rotation, closes the gallery.
        if(savedInstanceState != null && savedInstanceState.containsKey(IMAGE_URL)){
            // No return follows finish(), so the setup below still runs for a recreated instance.
            this.finish();
        }

        loadZoomableImageViewComponent(savedInstanceState);

    }

    /**
     * The URL comes only from the intent; the saved state parameter is not read, and the result is
     * null when the extra is missing.
     */
    private String getImageURL(Bundle savedInstanceState) {
        String imgURL = null;
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(IMAGE_URL)) {
            imgURL = getIntent().getExtras().getString(IMAGE_URL);
        }

        return imgURL;
    }

    private void loadZoomableImageViewComponent(Bundle savedInstanceState) {

        final String imgURL = getImageURL(savedInstanceState);
        // With no URL nothing is set up: the pager has no adapter and the buttons have no
        // listeners.
        if (!StringUtil.isNullOrEmpty(imgURL)) {

            viewPager = (ViewPager) findViewById(R.id.view_pager);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    currentSelectedIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // The image list and start index come from shared fields on the application object,
            // which must be a DataController and must be filled in before this activity starts.
            ZoomableImageAdapter zoomableImageAdapter = new ZoomableImageAdapter(this, ((DataController) getApplicationContext()).selectedFeedImageList);
            viewPager.setAdapter(zoomableImageAdapter);
            viewPager.setCurrentItem(((DataController) getApplicationContext()).selectedFeedImageIndex);

            //Get image title and date.
            String zoomImageTitle = "";
            String zoomImageDate = "";

            if (getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("zoomImageTitle")) {
                zoomImageTitle = getIntent().getExtras().getString("zoomImageTitle");
            }

            if (getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("zoomImageDate")) {
                // The raw date extra is turned into display text by DateTimeUtil; with no extra
                // the date stays empty.
                zoomImageDate = DateTimeUtil.getDisplayDateFormat2(this, getIntent().getExtras().getString("zoomImageDate"));
            }

            //Get title text view and set the title to it.
            TextView zoomTitle = findViewById(R.id.title_zoom_txt);
            TextView zoomDate = findViewById(R.id.date_zoom_txt);
            zoomTitle.setText(zoomImageTitle);
            zoomDate.setText(zoomImageDate);

            // Get download button and attach listener.
            ImageButton btnDownloadImg = findViewById(R.id.btn_download_img);
            btnDownloadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the page whose tag equals the current position; the result can be null
                    // if no view has that tag, and it is passed to the download task as it is.
                    ImageView currentPhoto = (ImageView) viewPager.findViewWithTag(viewPager.getCurrentItem());
                    new DownloadImageToGalleryTask(currentPhoto, ZoomablePhotoGalleryActivity.this).execute();
                }
            });

            // Get share button and attach listener.
            ImageButton btnShareImg = findViewById(R.id.btn_social_media_share);
            btnShareImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView currentPhoto = (ImageView) viewPager.findViewWithTag(viewPager.getCurrentItem());
                    // With a found, tagged page, the image address is read from its
                    // R.string.view_pager_img tag; otherwise the share uses the URL from the
                    // intent.
                    if (currentPhoto != null && currentPhoto.getTag() != null) {
                        startSocialMediaShareDialod(currentPhoto.getTag(R.string.view_pager_img).toString());
                    } else {
                        startSocialMediaShareDialod(imgURL);
                    }
                }
            });
        }
    }

    private void startSocialMediaShareDialod(final String imageURLPath) {
        //Set socia media sharing dialog style
        final Dialog socialMediaSharingDialog = new Dialog(this, R.style.dialog_social_media_sharing);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout socialMediaSharingLayout = (LinearLayout) inflater.inflate(R.layout.social_media_sharing_dialog, null);

        socialMediaSharingLayout.findViewById(R.id.layout_share_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareLinkHelper.shareMessage(ShareLinkHelper.Type.TWITTER, ZoomablePhotoGalleryActivity.this, imageURLPath );
            }
        });

        socialMediaSharingLayout.findViewById(R.id.layout_share_fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareLinkHelper.shareMessage(ShareLinkHelper.Type.FACEBOOK, ZoomablePhotoGalleryActivity.this, imageURLPath );
            }
        });

        // The very large minimum width makes the layout as wide as the dialog window allows.
        socialMediaSharingLayout.setMinimumWidth(10000);
        WindowManager.LayoutParams layoutParams = socialMediaSharingDialog.getWindow().getAttributes();
        layoutParams.x = 0;
        layoutParams.y = -1000;
        layoutParams.gravity = Gravity.BOTTOM;
        socialMediaSharingDialog.onWindowAttributesChanged(layoutParams);
        socialMediaSharingDialog.setCanceledOnTouchOutside(false);
        socialMediaSharingDialog.setContentView(socialMediaSharingLayout);

        // set dialog animation
        socialMediaSharingDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        // This later call replaces the earlier false, so touching outside closes the dialog.
        socialMediaSharingDialog.setCanceledOnTouchOutside(true);
        socialMediaSharingDialog.show();
    }

    @Override
    public void onBackPressed(){

        Intent returnIntent = new Intent();
        returnIntent.putExtra("view_pager_selected_index", currentSelectedIndex);
        setResult(AppCompatActivity.RESULT_OK,returnIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the presence of the key matters, because onCreate tests it with containsKey and
        // never reads the value.
        savedInstanceState.putString(IMAGE_URL,"");
    }


}
