/*
 * Binds inbox notifications to list rows and handles taps on them. Each getView inflates a fresh
 * row, fills in the title and description, tints the background by the unread flag and loads the
 * small thumbnail with Picasso. A tap marks the item read locally, posts a mark-as-read request to
 * the server, opens the item's external link in WebviewContentActivity and redraws the list. The
 * context must be a BaseActivity, because both the network callbacks and the link opening cast it
 * to one.
 */
package com.braravia.inti.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braravia.inti.R;
import com.braravia.inti.activity.BaseActivity;
import com.braravia.inti.activity.WebviewContentActivity;
import com.braravia.inti.fragment_base.FragmentNotification;
import com.braravia.inti.model.Notification;
import com.braravia.inti.okHttp.OkHttpListener;
import com.braravia.inti.okHttp.RequestUtil;
import com.braravia.inti.util.CustomAnalytics;
import com.braravia.inti.util.LocalCacheManager;
import com.braravia.inti.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Notication adapter
 */

public class NotificationAdapter extends BaseAdapter {
    /**
     * Used for inflation, resources and broadcasts, and as the activity that starts screens and
     * records events.
     */
    private Context context;
    private List<Notification> notificationList;

    public NotificationAdapter(Context context, List<Notification> notificationList) {
        this.context = context;
        this.notificationList = notificationList;
    }


    @Override
    public int getCount() {
        // A null list is shown as empty instead of failing.
        return (notificationList != null ? notificationList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (notificationList != null ? notificationList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are never told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is never reused, and a new row is inflated on each call. If the item is
        // null, the passed convertView is returned unchanged, and it may be null.
        final Notification notification = notificationList.get(position);
        if (notification != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_notification, parent, false);
            LinearLayout notificationLayout = (LinearLayout) convertView.findViewById(R.id.notification_layout);
            ImageView notificationImg = (ImageView) convertView.findViewById(R.id.notification_iv);
            TextView titleTextView = (TextView) convertView.findViewById(R.id.title_tv);
            TextView descTextView = (TextView) convertView.findViewById(R.id.desc_tv);
            TextView timeTextView = (TextView) convertView.findViewById(R.id.time_tv);

            titleTextView.setText(notification.getTitle());
            descTextView.setText(notification.getDescription());

            // Only the value 1 counts as unread; any other value gives the white background.
            if (notification.getIs_unread() == 1) {
                notificationLayout.setBackgroundColor(context.getResources().getColor(R.color.notification_unread));
            } else {
                notificationLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            // With no thumbnail URL the image is set to plain white, which matches the placeholder
            // Picasso shows while a URL is loading.
            if (!StringUtil.isNullOrEmpty(notification.getThumbnailImageSmallUrl())) {
                Picasso.get()
                        .load(notification.getThumbnailImageSmallUrl())
                        .placeholder(R.color.white)
                        .fit()
                        .centerInside()
                        .noFade()
                        .into(notificationImg);
            } else {
                notificationImg.setImageResource(R.color.white);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomAnalytics.sendAnalytics(context, "tap", "inbox_item", String.valueOf(notification.getId()), notification.getTitle());

                    // The flag is cleared locally before the request is sent, so
                    // notifyDataSetChanged repaints the row white at once without waiting for the
                    // server's reply.
                    notification.setIs_unread(0);
                    requestMarkAsRead(notification.getId());
                    // If the notification has no external URL, nothing is opened, but the row is
                    // still marked read.
                    startNotificationWebviewIntent(notification);
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }

    /**
     * Sends a bodiless POST to the notification-check endpoint, built from the server URL and the
     * id, with the cached user's token. On success it broadcasts
     * FragmentNotification.INBOX_EVENT_INTENT with type EVENT_READ_NEW through
     * LocalBroadcastManager, so receivers registered for it can react, and it records a success
     * event. On failure it records a failure event and logs the response.
     */
    private void requestMarkAsRead(Integer id) {
        new OkHttpListener(new OkHttpListener.onResponseListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("###", "pass");
                Log.d("NewNotificationClicked", "onClick: ");
                Intent intent = new Intent(FragmentNotification.INBOX_EVENT_INTENT);
                intent.putExtra("type", FragmentNotification.EVENT_READ_NEW);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                ((BaseActivity) context).trackEventWithParams("Inbox_read_success", null);
            }

            @Override
            public void onFailure(String response) {
                ((BaseActivity) context).trackEventWithParams("Inbox_read_failure", null);
                Log.i("###", "response = " + response);
            }

            @Override
            public void onLoading() {

            }
        }).callApiRequest(context, RequestUtil.POSTRequestWithoutBody(context.getResources().getString(R.string.api_notification_check, context.getString(R.string.server_url), id.toString()), null, LocalCacheManager.getUser(context).getToken()));
    }


    /**
     * Puts the title and URL into a bundle for WebviewContentActivity, then starts it with the
     * enter and exit animations.
     */
    private void startNotificationWebviewIntent(Notification notification) {
        Intent it = new Intent(context, WebviewContentActivity.class);
        Bundle b = new Bundle();
        b.putString("title", notification.getTitle());

        String url = notification.getExternalWebUrl();

        // A null or empty URL returns before anything starts, and the intent built above is
        // dropped.
        if (StringUtil.isNullOrEmpty(url)) {
            return;
        }

        boolean http = url.startsWith("http://");
        boolean https = url.startsWith("https://");
        if(!http && !https) {
            url = "http://" + notification.getExternalWebUrl();
        }

        b.putString("url", url);
        it.putExtras(b);

        ((Activity) context).startActivity(it);
        ((BaseActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
    }
}
