package com.braravia.inti.activity;

import android.os.Bundle;

import com.braravia.inti.R;
import com.braravia.inti.fragment_base.FragmentSubCategoryCourses;

/**
 * Lists the courses of one course field. The field comes as Gson JSON in the "course" extra and is
 * handed on unchanged to FragmentSubCategoryCourses, which also sets the title.
 */
public class CoursesSubCategoryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses_sub_category);

        initializeToolbar(getString(R.string.navigation_menu_courses));
        setupBackMenu();

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("course", getIntent().getStringExtra("course"));
            FragmentSubCategoryCourses fragment = new FragmentSubCategoryCourses();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .commit();
        }
    }
}
