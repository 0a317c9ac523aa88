/*
 * Shows the items of one course category, taken from a JSON Course passed in the fragment
 * arguments under "course". setupComponents parses it with Gson, fills the list through a
 * CourseSubCategoryAdapter and sets the activity title to the course name. If the string is empty
 * or missing, the list is left without an adapter and the title is unchanged.
 */
package com.braravia.inti.fragment_base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.braravia.inti.R;
import com.braravia.inti.adapter.CourseSubCategoryAdapter;
import com.braravia.inti.model.Course;
import com.braravia.inti.model.CourseItem;
import com.braravia.inti.util.StringUtil;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

public class FragmentSubCategoryCourses extends BaseFragment {
    private ListView listview;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.courses_sub_category_activity,
                container, false);
        setupComponents(rootView);
        return rootView;
    }

    private void setupComponents(View rootView){
        Bundle bundle =getArguments();
        String course = bundle.getString("course");
        if (!StringUtil.isNullOrEmpty(course)){
            listview = (ListView) rootView.findViewById(R.id.course_sub_categry_list_view);

            // Parsing runs on this thread, so the dialog is shown and dismissed within this same
            // call.
            showProgressDialogWithCustomizedMsg("Loading courses");
            Gson gson = new Gson();
            Course sub = gson.fromJson(course,Course.class);
            // The course's item array is wrapped as a fixed-size list backed by that array and
            // handed to the adapter.
            populateCourseItem(Arrays.asList(sub.getCourseItems()));
            getActivity().setTitle(sub.getName());
            dismissProgressDialog();
        }
    }

    private void populateCourseItem(List<CourseItem> subSubCourses){

        // Uses the activity stored in onAttach as the adapter's context.
        CourseSubCategoryAdapter adapter = new CourseSubCategoryAdapter(context, subSubCourses);
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = (FragmentActivity) activity;
    }
}
