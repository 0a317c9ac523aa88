/*
 * Lists the items of one course as title rows. A tap opens the item's link in
 * WebviewContentActivity. getView inflates a fresh row on each call and attaches a listener to it.
 * That listener sends tap analytics and starts the web view with the item's name and link as
 * "title" and "url". It then applies the enter/exit animation and records a Course_item_selected
 * event. On a tap the context is cast to both CoursesSubCategoryActivity and BaseActivity, so it
 * must be an instance of both types.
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
import com.braravia.inti.activity.CoursesSubCategoryActivity;
import com.braravia.inti.activity.WebviewContentActivity;
import com.braravia.inti.model.CourseItem;
import com.braravia.inti.util.CustomAnalytics;

import java.util.List;

public class CourseSubCategoryAdapter extends BaseAdapter {

    private Context context;
    private List<CourseItem> courseSubCategoryList;

    public CourseSubCategoryAdapter(Context context, List<CourseItem> list) {
        this.context = context;
        this.courseSubCategoryList = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, and getItem likewise returns null rather than failing.
        return courseSubCategoryList != null ? courseSubCategoryList.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return courseSubCategoryList != null ? courseSubCategoryList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CourseItem course = courseSubCategoryList.get(position);
        if (course != null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call inflates a new row and ignores any recycled convertView, so a row never
            // keeps the listener of a different item.
            convertView = inflater.inflate(R.layout.course_sub_category_row, parent, false);
            TextView txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
            txtTitle.setText(course.getName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics label course_specific marks a tap on a single item.
                    // CourseAdapter uses course_field for taps on whole courses.
                    CustomAnalytics.sendAnalytics(context, "tap", "course_specific", course.getId(), course.getName());
                    Intent intent = new Intent(context, WebviewContentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", course.getName());
                    bundle.putString("url", course.getLink());
                    intent.putExtras(bundle);
                    // The transition override must follow startActivity immediately, otherwise the
                    // default animation is used for this launch.
                    context.startActivity(intent);
                    ((CoursesSubCategoryActivity)context).overridePendingTransition(R.anim.enter, R.anim.exit);

                    // event tracking
                    Bundle eventBundle = new Bundle();
                    eventBundle.putString("title", course.getName());
                    // Both the item name and its link go into the tracking event, under the same
                    // event name that CourseAdapter uses for course taps.
                    eventBundle.putString("url", course.getLink());
                    ((BaseActivity) context).trackEventWithParams("Course_item_selected", eventBundle);
                }
            });
        }
        return convertView;
    }
}
