/*
 * Shows courses as rows holding only the course name and, on a tap, opens that course's
 * sub-category screen. getView builds each row and attaches a click listener. The listener logs a
 * Facebook event and then calls startCourseSubCategoryIntent. That method sends tap analytics,
 * serializes the course to JSON with Gson, starts CoursesSubCategoryActivity with the enter/exit
 * animation and records a tracking event. The context must be a BaseActivity, because the tap path
 * casts it to that type.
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
import com.braravia.inti.model.Course;
import com.braravia.inti.util.CustomAnalytics;
import com.google.gson.Gson;

import java.util.List;

public class CourseAdapter extends BaseAdapter {

    private Context context;
    private List<Course> courseList;

    public CourseAdapter(Context context, List<Course> list) {
        this.context = context;
        this.courseList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        return courseList != null ? courseList.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return courseList != null ? courseList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The course is final so that the anonymous click listener below can capture this row's
        // own course and use it when the row is tapped.
        final Course course = courseList.get(position);
        if (course != null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is never reused, so no title or
            // listener from an earlier course can carry over into this row.
            convertView = inflater.inflate(R.layout.course_sub_category_row, parent, false);
            TextView txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
            txtTitle.setText(course.getName());
            // On a tap, a Facebook event named after the course is logged first, and only then
            // does navigation start.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) context).LogFacebookEvent(course.getName(), true);
                    startCourseSubCategoryIntent(course);
                }
            });
        }
        return convertView;
    }

    private void startCourseSubCategoryIntent(Course course) {
        //show course sub category page
        CustomAnalytics.sendAnalytics(context, "tap", "course_field", course.getId(), course.getName());
        Intent intent = new Intent(context, CoursesSubCategoryActivity.class);
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        // The whole course travels as one JSON string under the key "course", so the Course fields
        // need no Parcelable or Serializable support to cross into the next screen.
        String json = gson.toJson(course);
        bundle.putString("course", json);
        intent.putExtras(bundle);
        // overridePendingTransition is called straight after startActivity so that the custom
        // enter and exit animations apply to this launch.
        context.startActivity(intent);
        ((BaseActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);

        // event tracking
        Bundle eventBundle = new Bundle();
        // The event is named Course_item_selected and carries only the course name.
        // CourseSubCategoryAdapter sends the same event name with a url as well.
        eventBundle.putString("title", course.getName());
        ((BaseActivity) context).trackEventWithParams("Course_item_selected", eventBundle);
    }
}
