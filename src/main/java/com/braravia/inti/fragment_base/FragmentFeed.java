package com.braravia.inti.fragment_base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.braravia.inti.R;
import com.braravia.inti.activity.BaseActivity;
import com.braravia.inti.activity.DashboardActivity;
import com.braravia.inti.adapter.FeaturedHighlightPagerAdapter;
import com.braravia.inti.adapter.FeedContentAdapter;
import com.braravia.inti.model.FeaturedHighlight;
import com.braravia.inti.model.Feed;
import com.braravia.inti.request.FeaturedHighlightRequest;
import com.braravia.inti.request.FeedRequest;
import com.braravia.inti.util.AppUtil;
import com.braravia.inti.util.LocalCacheManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Manages feed items.
 */
public class FragmentFeed extends BaseFragment {

    protected FragmentActivity context;
    // Feed views from inti feed view
    public ListView drawerListView;
    public RelativeLayout drawerPane;
    private View root;
    private View footerView;
    private View headerView;
    public ListView feedContentListView;

    private FeedContentAdapter feedContentAdapter;
    private FeaturedHighlightPagerAdapter advertAdapter;

    /**
     * This is the page last requested, starting at 1. It grows on each scroll to the end, goes
     * back one when that page fails, and resets to 1 on refresh.
     */
    public int pagination = 1;

    /**
     * With 0, the next page loads only when the very last row is visible. getCount() includes the
     * header and footer, so with 10 feed items (12 rows) position 11 must be visible.
     */
    private static final int THRESHOLD = 0;
    private static final int ADVERT_UPDATE_INTERVAL = 3000;
	private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set once any non-empty page arrives. It decides whether an empty response shows the empty
     * placeholder or simply ends paging.
     */
    private boolean loadedData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so loadedData survives, while onCreateView still
		// rebuilds the views and the feed loads again from the first page.
		setRetainInstance(true);

	}

	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This calls BaseFragment.onCreate, not the override above, and re-runs the spice manager
		// setup.
		super.onCreate(savedInstanceState);

		root = inflater.inflate(R.layout.feed_activity, container, false);
		// When not attached, the bare layout is returned with no listeners or header and footer
		// set up.
		if (context != null && isAdded()) {
            getActivity().setTitle(context.getResources().getString(R.string.title_home));

			// sets up all the components
			setupComponents(root);
		}
		return root;
	}

	/**
	 * Initializes and sets up GUI components.
	 *
	 * @param rootView The parent View container where all components found in layout will be stored
	 */
	@SuppressWarnings("deprecation")
	private void setupComponents(View rootView) {

		// View from inti main layout file
		drawerListView = (ListView) rootView.findViewById(R.id.nav_drawer_menu_list);
		drawerPane = (RelativeLayout) (rootView.findViewById(R.id.drawer_pane));

		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		});
		swipeRefreshLayout.setColorSchemeResources(R.color.red);

		feedContentListView = (ListView) rootView.findViewById(R.id.list_view_feed_content);
		feedContentListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once the list has been scrolled to the end
				if (scrollState == SCROLL_STATE_IDLE) {
					// Checked only when scrolling stops, so one fling to the end triggers a single
					// page load.
					if ((feedContentListView.getLastVisiblePosition() >= feedContentListView.getCount() - 1 - THRESHOLD)) {
						// Incremented before the request, so the page sent is the one after the
						// last page requested.
						pagination++;
						loadFeedContent(pagination);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		footerView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.feed_list_view_footer, null,
				false);

		// The header and footer are added here, before populateFeedContent sets an adapter; before
		// API 19, ListView accepts them only in that order.
		feedContentListView.addFooterView(footerView);

		headerView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.feed_list_view_header, null,
				false);

		feedContentListView.addHeaderView(headerView);

		ViewPager pagerHeader = (ViewPager) headerView.findViewById(R.id.pager);

		pagerHeader.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Disable swipe refresh while highlights are being swiped
				swipeRefreshLayout.setEnabled(false);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Re-enable swipe refresh when highlights aren't being swiped anymore
					swipeRefreshLayout.setEnabled(true);
				}
				// Returning false lets the ViewPager still handle the swipe itself.
				return false;
			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The list view is new here, also when a rotation rebuilds it, so the feed loads again
        // from the first page into a new adapter.
        feedContentAdapter = null;
        pagination = 1;
        // Highlights and the first feed page are requested independently and can arrive in either
        // order.
        loadFeaturedHighlight();
        loadFeedContent(pagination);
	}

	public void loadFeedContent(int currentPage) {
        if (this.context != null && isAdded()) {
			// The blocking dialog is shown only for the first page and not during a swipe refresh.
			// It belongs to the activity, so it is dismissed through the activity.
			if (pagination == 1 && !swipeRefreshLayout.isRefreshing()) {
				((BaseActivity) this.context).showProgressDialogWithCustomizedMsg(this.context.getResources().getString(
                        R.string.msg_loading_please_wait));
			}
			// A stored user is required, because its token is sent with every page request.
			FeedRequest feedRequest = new FeedRequest(this.context, currentPage, LocalCacheManager.getUser(context).getToken());
			feedRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());

			((BaseActivity) context).getSpiceManager().execute(feedRequest, null, DurationInMillis.ALWAYS_EXPIRED, new loadFeedRequestListener());
		}
	}

	/**
	 * Unlike loadFeedContent, there is no attach check; context must already be a BaseActivity.
	 */
	public void loadFeaturedHighlight() {
		FeaturedHighlightRequest highlightRequest = new FeaturedHighlightRequest(this.context);
		highlightRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());

		((BaseActivity) context).getSpiceManager().execute(highlightRequest, null, DurationInMillis.ALWAYS_EXPIRED, new loadFeaturedHighlightRequestListener());
	}

    /**
     * Data refreshed using swipe down to refresh
     */
    private void refreshData() {
		((DashboardActivity) context).rowViewPagerPositionReference = new HashMap<Integer, Integer>();
        // Drop the adapters and reload the feed from the first page
        advertAdapter = null;
        // Nulling the adapter makes the next page build a new one instead of appending to the old
        // list.
        feedContentAdapter = null;
        // Because the swipe spinner is active, loadFeedContent skips its progress dialog for this
        // page 1.
        pagination = 1;
        loadFeaturedHighlight();
        loadFeedContent(pagination);
	}

	/**
	 * Populates all the feed item component.
	 *
	 * @param responseArr the feed items to be displayed
	 */
	@SuppressWarnings("unchecked")
	private void populateFeedContent(Feed[] responseArr) {

		// Responses can arrive after detach; nothing is shown then.
		if (!isAdded()) {
			return;
		}

		// The empty state is a list holding one null entry, and the footer is removed so no
		// loading row remains.
		if ((responseArr == null || responseArr.length == 0)) {
			// show a single empty item and stop loading further pages
			List<Feed> feedList = new ArrayList<Feed>();
			feedList.add(null);
			feedContentAdapter = new FeedContentAdapter(this.context, R.layout.dashboard_activity, feedList);
			feedContentListView.setAdapter(feedContentAdapter);
			feedContentAdapter.notifyDataSetChanged();
			feedContentListView.removeFooterView(footerView);
		} else {
			// We are setting the values so we don't need to create a new adapter everytime we load, we just replace
			// current data in adapter
			LinkedList<Feed> list = new LinkedList<Feed>(Arrays.asList(responseArr));

			// Later pages are appended to the existing adapter. The first page, or the first page
			// after a refresh, builds a fresh one.
			if (feedContentAdapter != null) {
				feedContentAdapter.addAllItems(list);
			} else {
				feedContentAdapter = new FeedContentAdapter(this.context, R.layout.dashboard_activity, list);
				feedContentListView.setAdapter(feedContentAdapter);
				feedContentAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Creates and sets up image slider(advert images)
	 *
	 * @param highlights the highlights to be displayed
	 */
	private void setupImageViewPager(List<FeaturedHighlight> highlights) {

		ViewPager pagerHeader = (ViewPager) headerView.findViewById(R.id.pager);
		// A new adapter is built on every highlight load. The host must be a DashboardActivity for
		// its fragment manager.
		advertAdapter = new FeaturedHighlightPagerAdapter(((DashboardActivity) this.context).getSupportFragmentManager(), highlights);
		pagerHeader.setAdapter(advertAdapter);
		advertAdapter.notifyDataSetChanged();

		// Bind advert page indicator (circles at bottom of view pager) to advert view pager
		CirclePageIndicator circlePageIndicator = (CirclePageIndicator) headerView.findViewById(R.id.indicator);
		// The indicator is rebound on each load so it follows the new adapter.
		circlePageIndicator.setViewPager(pagerHeader);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = (FragmentActivity) activity;
	}

	private class loadFeaturedHighlightRequestListener implements RequestListener<FeaturedHighlight[]> {

		@Override
		public void onRequestFailure(SpiceException error) {
			((BaseActivity) context).trackEventWithParams("slider_highlight_feed_load_failure", null);
        }

        @Override
        public void onRequestSuccess(FeaturedHighlight[] response) {

            if (response != null && response.length > 0) {
                Log.i("###", "Hightlight = " + response[0].getImageURL());
            }

            ((BaseActivity) context).trackEventWithParams("slider_highlight_feed_load_success", null);
            // A null response leaves the pager as it was; an empty array installs an empty
            // adapter.
            if (response != null) {
                setupImageViewPager(Arrays.asList(response));
            }
        }
    }

	private class loadFeedRequestListener implements RequestListener<Feed[]> {

		@Override
		public void onRequestFailure(SpiceException error) {
			((BaseActivity) context).trackEventWithParams("Main_feed_load_failure", null);
			// The failed page is asked for again at the next scroll to the end.
			pagination--;

            if (context != null && isAdded()) {
                ((BaseActivity) context).dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);

                // retrieve the error message
                String msg = AppUtil.getSpiceRequestExceptionMsg(context, error);

                // if there is no network connectivity show an alert, otherwise show the message
                if (msg.equals(context.getResources().getString(R.string.no_network))) {
                    ((BaseActivity) context).createAlertDialog(context.getResources().getString(R.string.no_network));
                } else {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onRequestSuccess(Feed[] response) {
            ((BaseActivity) context).trackEventWithParams("Main_feed_load_success", null);

            // The refresh spinner stops for any successful response, whether it is empty or not.
            swipeRefreshLayout.setRefreshing(false);

            if (response != null && response.length > 0) {
                populateFeedContent(response);
                loadedData = true;
            } else {
                if (!loadedData) {
                    // null shows the empty placeholder.
                    populateFeedContent(null);
                } else {
                    // An empty page after earlier data marks the end of the feed; the list stays
                    // and only the loading footer goes.
                    feedContentListView.removeFooterView(footerView);
                }
            }

			double[] coordinates = ((BaseActivity) context).getlocation();
			if (coordinates != null)
				Log.v("###Location", String.valueOf(coordinates[0]) + "," + String.valueOf(coordinates[1]));

			((BaseActivity) context).getLocation();
			((BaseActivity) context).getLastKnowLocation();

			((BaseActivity) context).dismissProgressDialog();
		}
	}

}
