/*
 * Embeds a YouTube player for one video. onCreateView adds a YouTubePlayerSupportFragment into the
 * youtube_layout container as a child fragment and initializes it with the app's API key. On a
 * fresh start the player gets the default style and the video is cued, and leaving full screen
 * puts the host DashboardActivity back into portrait. An initialization failure is shown as a long
 * toast and logged. newInstance creates the fragment and sets the video id.
 */
package com.braravia.inti.fragment_base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braravia.inti.R;
import com.braravia.inti.activity.DashboardActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class YoutubeFragment extends Fragment {

    /**
     * Set by newInstance and read when the player finishes initializing.
     */
    public String VIDEO_ID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.youtube_api, container, false);
        YouTubePlayerSupportFragment youTubePlayerFragment =
                YouTubePlayerSupportFragment.newInstance();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Added through the child manager, so the player fragment lives inside this fragment.
        transaction.add(R.id.youtube_layout, youTubePlayerFragment).commit();

        youTubePlayerFragment.initialize(getString(R.string.youtube_api_key),
                new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                        YouTubePlayer youTubePlayer, boolean wasRestored) {
                        // A restored player keeps its earlier state, so the style and cued video
                        // are set only on a fresh start.
                        if (!wasRestored) {
                            youTubePlayer.setPlayerStyle(
                                    YouTubePlayer.PlayerStyle.DEFAULT);
                            // Cueing loads the video without starting playback.
                            youTubePlayer.cueVideo(VIDEO_ID);
                            youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                                @Override
                                public void onFullscreen(boolean isFullscreen) {
                                    // Only leaving full screen forces portrait; entering it leaves
                                    // the orientation to the player.
                                    if(!isFullscreen){
                                        ((DashboardActivity)getActivity()).
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                        YouTubeInitializationResult youTubeInitializationResult) {
                        // The text is the name of the failure result, shown as it is.
                        String errorMessage = youTubeInitializationResult.toString();
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                        Log.d("errorMessage:", errorMessage);
                    }
                });
        return rootView;
    }
    /**
     * Builds the fragment and stores the video id on its field before any view is created.
     */
    public static YoutubeFragment newInstance(String VIDEO_ID) {
    YoutubeFragment youtubeFragment = new YoutubeFragment();
    youtubeFragment.VIDEO_ID = VIDEO_ID;
    return youtubeFragment;
    }

}
