/*
 * Adapts a list of questionnaire courses to list rows that show only each course's text.
 */
package com.braravia.inti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravia.inti.R;
import com.braravia.inti.model.QuestionaireCourse;

import java.util.List;

/**
 * Questionaire Course adapter
 */

public class QuestionaireCourseAdapter extends BaseAdapter {
    private Context context;
    private List<QuestionaireCourse> courseSubCategoryList;

    public QuestionaireCourseAdapter(Context context, List<QuestionaireCourse> courseSubCategoryList) {
        this.context = context;
        this.courseSubCategoryList = courseSubCategoryList;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty.
        return (courseSubCategoryList != null ? courseSubCategoryList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (courseSubCategoryList != null ? courseSubCategoryList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, and convertView is not reused. For a null course,
        // the passed convertView comes back unchanged.
        final QuestionaireCourse course = courseSubCategoryList.get(position);

        if (course != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.questionaire_course_row, parent, false);
            TextView courseTextView = (TextView) convertView.findViewById(R.id.txt_title);
            courseTextView.setText(course.getCourseText());
        }
        return convertView;
    }


}
