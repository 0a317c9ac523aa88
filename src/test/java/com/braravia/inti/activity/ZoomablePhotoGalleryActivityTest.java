/*
 * One test follows a tap on a photo in a several-photo feed row into the gallery, on a tall screen
 * with native graphics. The helper lengthens the lounge row's photo list on the fake server,
 * swipes both row pagers to their second page and taps the fragment showing graduation_2.png. It
 * stores the dashboard, the row pager, the opening intent, the gallery and its pager in fields the
 * test then reads, so it must run first. The test checks the shared selection in DataController,
 * waits for the photo to load, then saves it and shares it. After a swipe it hands the gallery's
 * Back result to the dashboard, so the row pager shows the same photo.
 */
package com.braravia.inti.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.braravia.inti.AppHost;
import com.braravia.inti.DataController;
import com.braravia.inti.R;
import com.braravia.inti.fragment.FeedImageFragment;
import com.braravia.inti.fragment_base.Sections;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: a photo of a several-photo feed row opens the gallery; save, share, and Back to the row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomablePhotoGalleryActivityTest extends Sections {

    private DashboardActivity dash;
    private ViewPager rowPhotos;
    /**
     * Peeked rather than taken so it stays queued for host.next; it later serves as the request in
     * receiveResult.
     */
    private Intent opened;
    private Activity gallery;
    private ViewPager pages;

    /** Swipes the graduation row to its second photo, and the lounge row below (three photos here) too, then taps the first. */
    private void openSecondGraduationPhoto() {
        // Feed item 2's photos get item 5's appended, in the served data before the dashboard
        // loads.
        JsonArray lounge = host.server.data.getAsJsonArray("feed").get(2).getAsJsonObject().getAsJsonArray("photos");
        lounge.addAll(host.server.data.getAsJsonArray("feed").get(5).getAsJsonObject().getAsJsonArray("photos"));
        dash = (DashboardActivity) dashboard();
        // Both rows must be bound before their pagers can be swiped.
        host.waitUntil(() -> dash.findViewById(207) != null && dash.findViewById(206) != null); // the row's pager takes the feed id
        rowPhotos = dash.findViewById(207);
        rowPhotos.setCurrentItem(1);
        ((ViewPager) dash.findViewById(206)).setCurrentItem(1);
        host.idle();
        String photo = host.server.url() + "/images/graduation_2.png";
        // Matching goes by the fragment's url argument, since the row pagers keep fragments for
        // more than the shown page.
        for (Fragment f : dash.getSupportFragmentManager().getFragments()) {
            if (f instanceof FeedImageFragment && photo.equals(f.getArguments().getString("url"))) {
                host.click(f.getView().findViewById(R.id.fragment_page_img));
            }
        }
        opened = shadowOf(host.app).peekNextStartedActivity();
        gallery = host.next();
        pages = gallery.findViewById(R.id.view_pager);
    }

    private ImageView shownPhoto() {
        // The gallery tags each page's view with its position, so the current item's tag finds the
        // shown image.
        return (ImageView) pages.findViewWithTag(pages.getCurrentItem());
    }

    @Test
    public void aTappedPhotoOpensTheGalleryThereToSaveShareAndReturnTheShownPage() {
        openSecondGraduationPhoto();
        assertEquals(host.server.url() + "/images/graduation_2.png", opened.getStringExtra(ZoomablePhotoGalleryActivity.IMAGE_URL));
        assertEquals(3, ((DataController) host.app).selectedFeedImageList.length);
        // The graduation row has three photos, and index 1 is the tapped second one.
        assertEquals(1, ((DataController) host.app).selectedFeedImageIndex);
        assertTrue(AppHost.screen(gallery).endsWith("\"Foto\"\nGraduation day photos\n10 April 2024\n"));
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        host.waitUntil(() -> { // Picasso puts the served photo in place of the camera placeholder
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A drawable as wide as the pager is taken as the loaded photo.
            return shownPhoto().getDrawable().getIntrinsicWidth() == pages.getWidth();
        });

        host.click(gallery, R.id.btn_download_img);
        host.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(gallery.getString(R.string.msg_img_save_successful), ShadowToast.getTextOfLatestToast());
        // The first insert the gallery sent through its content resolver is the saved photo.
        ShadowContentResolver.InsertStatement saved = shadowOf(gallery.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
        assertEquals("image/jpeg", saved.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));

        String encoded = Uri.encode(host.server.url() + "/images/graduation_2.png");
        host.click(gallery, R.id.btn_social_media_share);
        assertEquals("Share on Facebook\nShare on Twitter\n", AppHost.dialogText());
        host.click(AppHost.dialog().findViewById(R.id.layout_share_twitter));
        assertEquals("https://twitter.com/intent/tweet?url=" + encoded, shadowOf(host.app).getNextStartedActivity().getDataString());
        host.click(AppHost.dialog().findViewById(R.id.layout_share_fb));
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + encoded, shadowOf(host.app).getNextStartedActivity().getDataString());
        shadowOf(host.app).checkActivities(true); // no browser takes the link
        host.click(AppHost.dialog().findViewById(R.id.layout_share_twitter));
        assertEquals(gallery.getString(R.string.msg_no_app_to_open_link), ShadowToast.getTextOfLatestToast());
        AppHost.dialog().cancel();

        pages.setCurrentItem(2); // a swipe to the third photo
        // Back ends the gallery with RESULT_OK. The test then hands that result and the opening
        // intent to the dashboard by hand, which moves the row to photo 2.
        gallery.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        shadowOf(dash).receiveResult(opened, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        assertEquals(2, rowPhotos.getCurrentItem());
    }
}
