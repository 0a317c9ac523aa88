// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (video renderer). It
// is an androidx Fragment that records the developer key it is initialized with; its player records
// the cued video, and its view names it. Style and fullscreen are not rendered.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final Player player = new Player();
    /** The developer key given to initialize. */
    public String developerKey;
    private TextView videoTextView;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /**
     * Answers later on the main looper, as the player service does: an empty key fails.
     */
    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        this.developerKey = developerKey;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.length() == 0) {
                    listener.onInitializationFailure(YouTubePlayerSupportFragment.this,
                            YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                } else {
                    listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, player, false);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        frameLayout.setBackgroundColor(Color.BLACK);
        videoTextView = new TextView(inflater.getContext());
        videoTextView.setTextColor(Color.WHITE);
        videoTextView.setGravity(Gravity.CENTER);
        frameLayout.addView(videoTextView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showVideo();
        return frameLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        videoTextView = null;
    }

    private void showVideo() {
        if (videoTextView != null && player.videoId != null) {
            videoTextView.setText("\u25B6 " + player.videoId);
        }
    }

    private class Player implements YouTubePlayer {

        private String videoId;

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
            showVideo();
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
        }
    }
}
