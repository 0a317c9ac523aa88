/*
 * Fetches the event list through the shared RoboSpice manager and shows it in a list view that
 * supports pull-to-refresh. onAttach stores the host activity as context before onCreateView reads
 * it for the title and builds the views. onActivityCreated then triggers the first load behind a
 * progress dialog. A swipe runs the same loader without the dialog, and a single listener class
 * either fills the list or reports the failure, clearing the spinner and dialog in both cases. The
 * host must be a BaseActivity, since refresh tracking casts context to it.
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
import com.braravia.inti.adapter.EventAdapter;
import com.braravia.inti.model.Event;
import com.braravia.inti.request.EventRequest;
import com.braravia.inti.util.AppUtil;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Loads and displays the list of events.
 */
public class FragmentEvent extends BaseFragment {

    private ListView eventContentListView;
    private EventAdapter eventAdapter;
    private Context context;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Calls the base onCreate again, which reruns the spice manager setup; start is skipped if
        // the manager is already running.
        super.onCreate(savedInstanceState);
		View rootView = inflater.inflate(R.layout.events_activity, container, false);

        // set the title
        getActivity().setTitle(context.getResources().getString(R.string.navigation_menu_events));

        // sets up all the components
		setupComponents(rootView);

		return rootView;
	}

	/**
	 * Initializes and sets up GUI components.
	 *
	 * @param rootView The parent View container where all components found in layout will be stored
	 */
	@SuppressWarnings("deprecation")
    private void setupComponents(View rootView) {
        // view from xml
        eventContentListView = (ListView) rootView.findViewById(R.id.event_list_view);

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
     * Records the refresh under the event name given here, then reloads without the dialog since
     * the swipe spinner already shows progress.
     */
    private void refreshData() {
        ((BaseActivity) this.context).trackEventWithParams("News_pull_to_refresh", null);
        loadEventContent(true);
    }

	/**
	 * A first load (isRefreshing false) shows the blocking dialog, while a swipe relies on the
	 * spinner alone.
	 */
	public void loadEventContent(Boolean isRefreshing) {
        // initiate the loading dialog only if the user didn't pull the page to refresh
		if (!isRefreshing)
            showProgressDialogWithCustomizedMsg(getString(R.string.msg_loading_please_wait));

        EventRequest eventRequest = new EventRequest(context);
        eventRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // A null cache key with ALWAYS_EXPIRED means every load fetches fresh data; the retry
        // policy comes from the shared app utility.
        getSpiceManager().execute(eventRequest, null, DurationInMillis.ALWAYS_EXPIRED, new loadEventRequestListener());
	}

	/**
	 * Sets up the list of events
	 *
	 * @param events the events to be displayed
	 */
	private void populateEventContent(Event[] events) {
        // A null or empty response leaves the current list untouched, so an empty refresh keeps
        // the events already shown.
        if (events != null && events.length != 0) {
            // Copied into a LinkedList, so the adapter gets a list of its own rather than the
            // fixed-size view Arrays.asList returns over the array.
            LinkedList<Event> list = new LinkedList (Arrays.asList(events));
            eventAdapter = new EventAdapter(this.context, list);
            eventContentListView.setAdapter(eventAdapter);
            eventAdapter.notifyDataSetChanged();
        }
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadEventContent(false);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before onCreateView, which reads context for the title, so the assignment has to
        // happen here.
        this.context = (FragmentActivity) activity;
    }

    private class loadEventRequestListener implements RequestListener<Event[]> {

        @Override
        public void onRequestFailure(SpiceException error) {

            // The callback may come after the fragment is detached, so dialogs, toasts and views
            // are touched only while it is still added.
            if(context != null && isAdded()) {
                dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);

                // retrieve the error message
                String msg = AppUtil.getSpiceRequestExceptionMsg(context, error);

                // if there is no network connectivity show an alert, otherwise show the message
                if(msg.equals(context.getResources().getString(R.string.no_network))) {
                    createAlertDialog(context.getResources().getString(R.string.no_network));
                } else {
                    // Uses getActivity() for the toast, which the isAdded check above keeps
                    // non-null.
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onRequestSuccess(Event[] response) {
            // The list is filled before the spinner and dialog are cleared; dismissProgressDialog
            // does nothing when no dialog was shown, as on refreshes.
            populateEventContent(response);

            swipeRefreshLayout.setRefreshing(false);
            dismissProgressDialog();
        }
    }

}
