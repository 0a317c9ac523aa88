/*
 * Loads the course list through the shared RoboSpice manager and shows it in a list view with
 * pull-to-refresh. onAttach stores the host activity as context. onCreateView inflates the layout
 * and wires the refresh listener, and onActivityCreated starts the first load behind a progress
 * dialog. A swipe runs the same loader without the dialog, and one listener class handles both
 * outcomes: it stops the spinner and the dialog, then fills the list or reports the error. The
 * host activity must be a BaseActivity, since refresh tracking casts context to it.
 */
package com.braravia.inti.fragment_base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braravia.inti.R;
import com.braravia.inti.activity.BaseActivity;
import com.braravia.inti.adapter.CourseAdapter;
import com.braravia.inti.model.Course;
import com.braravia.inti.request.CourseRequest;
import com.braravia.inti.util.AppUtil;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Arrays;

public class FragmentCourses extends BaseFragment {

	private ListView gridView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Calls the base onCreate again, which reruns the spice manager setup; start is skipped
		// when the manager is already started.
		super.onCreate(savedInstanceState);
		View rootView = inflater.inflate(R.layout.courses_activity, container, false);
		getActivity().setTitle(getString(R.string.navigation_menu_courses));
		setupComponents(rootView);
		return rootView;
	}

	private void setupComponents(View rootView) {
		gridView = (ListView) rootView.findViewById(R.id.grid_view);

		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		});
		swipeRefreshLayout.setColorSchemeResources(R.color.red);
	}

	/**
	 * Logs the pull-to-refresh event on the host activity, then reloads without the progress
	 * dialog because the swipe spinner already shows progress.
	 */
	private void refreshData() {
		((BaseActivity) this.context).trackEventWithParams("Courses_pull_to_refresh",null);
		loadCourseContent(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadCourseContent(false);

	}

	private void loadCourseContent(Boolean isRefresh) {
		if (!isRefresh)
			showProgressDialogWithCustomizedMsg(this.context.getResources().getString(R.string.msg_loading_please_wait));
		 // The null cache key with ALWAYS_EXPIRED means no cached result is reused, so every call
		 // fetches fresh data.
		 CourseRequest courseRequest = new CourseRequest(context);
        courseRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());

        getSpiceManager().execute(courseRequest, null, DurationInMillis.ALWAYS_EXPIRED, new loadCourseRequestListener());
	}

	/**
	 * A null or empty response leaves the list already shown; otherwise a new adapter replaces the
	 * previous one wholesale.
	 */
	private void populateCourses(Course[] coursesArr) {
		if (coursesArr != null && coursesArr.length > 0) {
			CourseAdapter gridAdapter = new CourseAdapter(this.context, Arrays.asList(coursesArr));
			gridView.setAdapter(gridAdapter);
			gridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = (FragmentActivity) activity;
	}

	private class loadCourseRequestListener implements RequestListener<Course[]> {
		@Override
		public void onRequestFailure(SpiceException e) {
			// The result can arrive after the fragment has left its activity, so nothing is shown
			// unless it is still added.
			if (context != null && isAdded()) {
				dismissProgressDialog();
				swipeRefreshLayout.setRefreshing(false);
				String msg = AppUtil.getSpiceRequestExceptionMsg(context, e);
				// A no-network error, matched by its resource string, gets a modal alert, and any
				// other message a short toast.
				if (msg.equals(context.getResources().getString(R.string.no_network))) {
					createAlertDialog(context.getResources().getString(R.string.no_network));
				} else {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onRequestSuccess(Course[] courseResponse) {
			populateCourses(courseResponse);
			// Both spinner and dialog are cleared because either may be showing; dismissing when
			// no dialog is open does nothing.
			swipeRefreshLayout.setRefreshing(false);
			dismissProgressDialog();
		}
	}
}
