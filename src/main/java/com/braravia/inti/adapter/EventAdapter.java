/*
 * Lists events by title and opens each event's link on a tap. The row listener sends news_item tap
 * analytics and then calls startEventWebviewIntent. That method starts WebviewContentActivity with
 * the link and title, applies the enter/exit animation and records a News_item_selected event.
 * Unlike the other adapters, the two extra keys come from string resources rather than literals.
 * The context must be a DashboardActivity for the transition and a BaseActivity for tracking.
 */
package com.braravia.inti.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravia.inti.R;
import com.braravia.inti.activity.BaseActivity;
import com.braravia.inti.activity.DashboardActivity;
import com.braravia.inti.activity.WebviewContentActivity;
import com.braravia.inti.model.Event;
import com.braravia.inti.util.CustomAnalytics;

import java.util.List;

public class EventAdapter extends BaseAdapter {

    private Context context;
    private List<Event> eventList;

    public EventAdapter(Context context, List<Event> list) {
        this.context = context;
        this.eventList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        return eventList != null ? eventList.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return eventList != null ? eventList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Event event = eventList.get(position);
        if (event != null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call, so a recycled row never keeps an earlier
            // event's title or click target.
            convertView = inflater.inflate(R.layout.event_list_item, parent, false);
            TextView txtTitle = (TextView) convertView.findViewById(R.id.titleEvent);
            txtTitle.setText(event.getTitle());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event's id and title are sent under the news_item label before the web
                    // view opens.
                    CustomAnalytics.sendAnalytics(context, "tap", "news_item", event.getEventId(),
                            event.getTitle());
                    startEventWebviewIntent(event.getUrlLink(), event.getTitle());
                }
            });
        }
        return convertView;
    }

    private void startEventWebviewIntent(String link, String title) {
        //show the event link in a web view
        Intent intent = new Intent(context, WebviewContentActivity.class);
        Bundle bundle = new Bundle();
        // The extra names are read from the resources bundle_key_url_link2 and
        // bundle_key_feed_title2 at call time, so editing those strings changes the keys the link
        // and title are stored under.
        bundle.putString(context.getString(R.string.bundle_key_url_link2), link);
        bundle.putString(context.getString(R.string.bundle_key_feed_title2), title);
        intent.putExtras(bundle);
        // Called right after startActivity so that the custom animations replace the default
        // transition for this launch.
        context.startActivity(intent);
        ((DashboardActivity)context).overridePendingTransition(R.anim.enter, R.anim.exit);

        // event tracking
        Bundle eventBundle = new Bundle();
        // The tracking event repeats the title and link that were passed in, under the name
        // News_item_selected.
        eventBundle.putString("title", title);
        eventBundle.putString("url", link);
        ((BaseActivity) context).trackEventWithParams("News_item_selected", eventBundle);
    }
}
