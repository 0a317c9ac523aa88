package com.braravia.inti.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravia.inti.R;
import com.braravia.inti.activity.BaseActivity;
import com.braravia.inti.model.NavDrawerItem;
import com.braravia.inti.model.Response;
import com.braravia.inti.okHttp.OkHttpListener;
import com.braravia.inti.okHttp.RequestUtil;
import com.braravia.inti.util.StringUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * List adapter for the navigation drawer: one row per item with its icon and title. The inbox row
 * also shows the number of unread notifications, and the same number switches the badge on the
 * toolbar's drawer icon. The context must be a BaseActivity.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private static final String TAG = "NavDrawerListAdapter";

    // Url of the side bar entry that opens the inbox.
    private static final String INBOX_URL = "inbox";

    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private int unreadCount = 0;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        // The inbox row needs the count as soon as the drawer is filled.
        requestNotificationNumber();
    }

    @Override
    public int getCount() {
        return navDrawerItems != null ? navDrawerItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavDrawerItem item = navDrawerItems.get(position);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.nav_drawer_list_item, parent, false);

        ImageView iconImageView = (ImageView) convertView.findViewById(R.id.nav_drawer_item_icon);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.nav_drawer_item_title);
        TextView counterTextView = (TextView) convertView.findViewById(R.id.nav_drawer_item_counter);

        titleTextView.setText(item.getTitle());

        // Home and Logout carry an icon resource; the server's entries carry an icon url instead.
        if (item.getIcon() != 0) {
            iconImageView.setImageResource(item.getIcon());
        } else if (!StringUtil.isNullOrEmpty(item.getIcon_url())) {
            Picasso.get()
                    .load(item.getIcon_url())
                    .fit()
                    .centerInside()
                    .into(iconImageView);
        }

        if (isInbox(item) && unreadCount > 0) {
            counterTextView.setText(String.valueOf(unreadCount));
            counterTextView.setVisibility(View.VISIBLE);
        } else {
            counterTextView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private boolean isInbox(NavDrawerItem item) {
        return item.getIsWeb() == 0 && INBOX_URL.equals(item.getUrl());
    }

    /**
     * Asks the server for the unread count, then updates the inbox row and the drawer badge.
     * Failures keep the last count: the activity's own count request reports them.
     */
    public void requestNotificationNumber() {
        new OkHttpListener(new OkHttpListener.onResponseListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(String result) {
                Response response = new Gson().fromJson(result, Response.class);
                unreadCount = response.getData().getUnread();
                BaseActivity activity = (BaseActivity) context;
                if (activity.badgeDrawable != null) {
                    activity.badgeDrawable.setEnabled(unreadCount > 0);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                Log.d(TAG, "unread count failed: " + error);
            }
        }).callApiRequest(context, RequestUtil.GETRequestWithToken(context,
                context.getString(R.string.api_notification_number, context.getString(R.string.server_url))));
    }

    /**
     * Called once the server has marked a notification read. The tapped notification may have
     * been read before, so the count is asked again rather than lowered here.
     */
    public void readNewMessage() {
        requestNotificationNumber();
    }
}
