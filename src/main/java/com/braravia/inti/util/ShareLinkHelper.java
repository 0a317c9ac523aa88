package com.braravia.inti.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.braravia.inti.R;

/**
 * Shares a link to Facebook or Twitter (through their web share pages), copies it, or opens it in
 * the browser.
 */
public class ShareLinkHelper {

    private static final String FACEBOOK_SHARE_URL = "https://www.facebook.com/sharer/sharer.php?u=";
    private static final String TWITTER_SHARE_URL = "https://twitter.com/intent/tweet?url=";

    public enum Type {
        FACEBOOK, TWITTER, COPY_CLIPBOARD, BROWSER
    }

    public static void shareMessage(Type type, Activity activity, String url) {
        switch (type) {
            case FACEBOOK:
                openLink(activity, FACEBOOK_SHARE_URL + Uri.encode(url));
                break;
            case TWITTER:
                openLink(activity, TWITTER_SHARE_URL + Uri.encode(url));
                break;
            case COPY_CLIPBOARD:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("link", url));
                Toast.makeText(activity, activity.getString(R.string.msg_link_copied), Toast.LENGTH_SHORT).show();
                break;
            case BROWSER:
                openLink(activity, url);
                break;
        }
    }

    /**
     * Callers do not catch anything, so a device without an app for the link gets a toast instead
     * of a crash.
     */
    private static void openLink(Activity activity, String link) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.msg_no_app_to_open_link), Toast.LENGTH_SHORT).show();
        }
    }
}
