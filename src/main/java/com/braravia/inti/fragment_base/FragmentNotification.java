/*
 * Shows the user's notifications as a paged list that loads the next page when the user scrolls to
 * the bottom, reloads on a swipe, and can clear all notifications on the server from a menu
 * action. onCreateView builds the list and asks for the first page. requestNotificationList
 * fetches a page, and its callbacks append the rows, hide the footer, show or hide the empty-state
 * message and update the shared pagination, isLoading and isLastPage fields. onScroll reads those
 * same fields to decide when to ask for the next page. The instance is retained across rotation,
 * so the list and paging state outlive each view.
 */
package com.braravia.inti.fragment_base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braravia.inti.R;
import com.braravia.inti.activity.BaseActivity;
import com.braravia.inti.adapter.NotificationAdapter;
import com.braravia.inti.model.Notification;
import com.braravia.inti.model.Response;
import com.braravia.inti.okHttp.OkHttpListener;
import com.braravia.inti.okHttp.RequestUtil;
import com.braravia.inti.util.CustomAnalytics;
import com.braravia.inti.util.LocalCacheManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the list's scroll listener itself, so onScroll can start the next page load.
 */
public class FragmentNotification extends BaseFragment implements AbsListView.OnScrollListener {
    static final String TAG = "FragmentNotification";
    /**
     * Action of the local broadcast that refreshData sends, with an int extra "type" set to
     * EVENT_REFRESHED.
     */
    public static final String INBOX_EVENT_INTENT = "inbox-event";
    public static final int EVENT_REFRESHED = 1;
    public static final int EVENT_READ_NEW = 2;

    private NotificationAdapter notificationAdapter;
    /**
     * Set in onAttach and cleared in onDetach; the request callbacks use it only after their
     * isAdded check.
     */
    private Context mContext;
    public ListView mListView;
    private ViewGroup mSystemMessage;
    private View footerView;

    /**
     * Page numbers start at 1. A refresh resets this to 1, each scroll-triggered load adds one,
     * and its failure takes that one back.
     */
    public int pagination = 1;
    /**
     * Given to the adapter in initialiazeComponent and kept across rotations with the retained
     * instance; pages are appended here and a refresh empties it.
     */
    public List<Notification> notificationList = new ArrayList<Notification>();
    private boolean loadedData = false;
    /**
     * Set when a page comes back empty and stops onScroll from paging until refreshData resets it.
     */
    private boolean isLastPage = false;
    /**
     * True from the moment a page load starts until its success or failure callback finishes; it
     * blocks overlapping page requests.
     */
    private boolean isLoading = false;
    private View mView;
    private SwipeRefreshLayout swipeRefreshLayout;

    public RelativeLayout drawerPane;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its list and paging fields, when the activity is rebuilt; only
        // the view is created again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_notification, container, false);
        // If not attached, the bare inflated view is returned with no list set up.
        if (mContext != null && isAdded()) {
            getActivity().setTitle(mContext.getResources().getString(R.string.title_notification));
            setHasOptionsMenu(true);
            initialiazeComponent();
            // After a rotation the retained list already holds its pages (or one is on its way),
            // so only an empty list with nothing loading asks for one.
            if (notificationList.isEmpty() && !isLoading) {
                requestNotificationList(pagination);
            } else if (!isLoading) {
                mListView.removeFooterView(footerView);
            }
        }
        return mView;
    }

    private void initialiazeComponent() {
        mListView = (ListView) mView.findViewById(R.id.list_view_notification);
        // A new adapter is built for each new view, over the same retained list.
        notificationAdapter = new NotificationAdapter(mContext, notificationList);
        mListView.setAdapter(notificationAdapter);
        notificationAdapter.notifyDataSetChanged();

        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.red);
        swipeRefreshLayout.setEnabled(true);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The footer is shown while a page loads. It is added here for the first load, removed on
        // success, and added again for each scroll-triggered page unless a failed page left it.
        footerView = inflater.inflate(R.layout.feed_list_view_footer,null, false);
        // Added before any request is sent, so the first page load shows the footer.
        mListView.addFooterView(footerView);

        mListView.setOnScrollListener(this);
        mSystemMessage = (ViewGroup) mView.findViewById(R.id.system_message_layout);
        mSystemMessage.setVisibility(View.GONE);
    }

    /**
     * Starts again from page 1. The shown list is emptied first so the reply is appended onto
     * nothing. Other receivers hear of the refresh through a local broadcast of type
     * EVENT_REFRESHED. Reached from the swipe gesture and after a successful clear.
     */
    private void refreshData() {
        Log.d(TAG, "refreshData: ");
        pagination = 1;
        isLastPage = false;
        notificationList.clear();
        notificationAdapter.notifyDataSetChanged();
        requestNotificationList(pagination);
        Intent intent = new Intent(INBOX_EVENT_INTENT);
        intent.putExtra("type",EVENT_REFRESHED);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Sends an authenticated GET for one page. The URL is the api_notification format filled with
     * the server URL and the page number. onLoading marks the load and starts the spinner. Both
     * outcomes stop the spinner and clear isLoading once the fragment is still added.
     */
    private void requestNotificationList(int page) {
        Log.d(TAG, "requestNotificationList: Page-"+page);
        OkHttpListener okHttpListener = new OkHttpListener(new OkHttpListener.onResponseListener() {
            @Override
            public void onLoading() {
                isLoading = true;
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(String response) {
                // The reply can come after the user left the screen; nothing is shown then.
                if (!isAdded()) {
                    return;
                }
                dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                // The body is read as a JSON array of notifications. For example, a second page
                // with 3 items adds 3 rows below the existing ones.
                Notification[] arr = new Gson().fromJson(response,Notification[].class);
                List<Notification> newNotificationList = new ArrayList<Notification>(Arrays.asList(arr));

                if (newNotificationList.size() > 0) {
                    Log.d(TAG, "requestNotificationList: Size"+newNotificationList.size());
                    notificationList.addAll(newNotificationList);
                } else {
                    // An empty array marks the end. If pages 1 and 2 return items and page 3
                    // returns [], paging stops after page 3.
                    isLastPage = true;
                }
                // The empty-state message depends on the whole list, not on this page. It shows
                // only when page 1 itself comes back empty.
                if (notificationList.size() > 0) {
                    mSystemMessage.setVisibility(View.GONE);
                } else {
                    mSystemMessage.setVisibility(View.VISIBLE);
                }

                // Rebuilds the menu so onCreateOptionsMenu adds the clear icon only while there
                // are items.
                getActivity().invalidateOptionsMenu();

                mListView.removeFooterView(footerView);
                notificationAdapter.notifyDataSetChanged();
                isLoading = false;
                // Setting the listener again makes the ListView report a scroll at once. If the
                // new rows do not fill the screen, onScroll then asks for the next page without
                // the user scrolling.
                mListView.setOnScrollListener(FragmentNotification.this);
            }

            @Override
            public void onFailure(String response) {
                if (!isAdded()) {
                    return;
                }
                dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);

                try {
                    // Reads the error field of the JSON body. A body of another shape, or a
                    // missing error, throws and falls to the generic message below.
                    String error = new Gson().fromJson(response, Response.class).getError();

                    // The no-network text gets the activity's network dialog. Other errors are
                    // mapped to friendlier texts for credential and token problems and shown in a
                    // plain alert.
                    if (error.equals(getString(R.string.no_network))){
                        ((BaseActivity) mContext).createNetworkAlertDialog(error, mContext);
                    }else{
                        if (error.toLowerCase().contains("invalid_credentials")){
                            error = "Please try again or use NRIC/Passport to sign in.";
                        }else if (error.toLowerCase().contains("token_not_provided") || error.toLowerCase().contains("token_expired")){
                            error = "Please Login again";
                        }
                        createAlertDialog(error);
                    }
                } catch (Exception e) {
                    createAlertDialog("Error when getting data, please try again.");
                }
                // Cleared so a later scroll can send another request after a failure, which asks
                // for the failed page again.
                isLoading = false;
                // Page 1 is never taken back, so pagination stays at 1 or more.
                if (page > 1) {
                    pagination--;
                }

            }
        });
        okHttpListener.callApiRequest(mContext,
                RequestUtil.GETRequestWithToken(mContext,getString(R.string.api_notification,
                        mContext.getString(R.string.server_url) ,String.valueOf(page))));
    }


    /**
     * Sends a DELETE to the clear endpoint with the cached user's token while a progress dialog is
     * shown. On success it logs an analytics event and calls refreshData to reload from page 1. On
     * failure it only logs and dismisses the dialog.
     */
    private void requestClearNotifications() {
        OkHttpListener okHttpListener = new OkHttpListener(new OkHttpListener.onResponseListener() {
            @Override
            public void onLoading() {
                ((BaseActivity)mContext).showProgressDialog();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("###","pass");
                if (!isAdded()) {
                    return;
                }

               ((BaseActivity)getContext()).trackEventWithParams("Inbox_clear_success",null);

                ((BaseActivity)mContext).dismissProgressDialog();
                refreshData();
            }

            @Override
            public void onFailure(String response) {
                if (!isAdded()) {
                    return;
                }
                ((BaseActivity)getContext()).trackEventWithParams("Inbox_clear_failure",null);
                ((BaseActivity)mContext).dismissProgressDialog();
                Log.i("###","response = "+response);
            }
        });
        okHttpListener.callApiRequest(mContext,
                RequestUtil.DELETERequestWithoutBody(mContext.getResources().getString(R.string.api_notification_clear,mContext.getString(R.string.server_url)),LocalCacheManager.getUser(mContext).getToken()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Captured here because onCreateView and the request callbacks need the activity as
        // context and as BaseActivity.
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the retained instance does not keep the detached activity.
        mContext = null;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.d(TAG, "onScroll: "+firstVisibleItem);
        if (!isLastPage && !isLoading) {
            // True when the last row is visible, counting the footer. With 20 notifications plus
            // the footer there are 21 rows; showing rows 12 to 20 gives 12 + 9 = 21 ≥ 21, which
            // requests the next page.
            if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                Log.d(TAG, "onScroll: Trigger pagination");
                pagination++;
                // Set before the request goes out, so further onScroll calls in the same gesture
                // do not ask for the same page again.
                isLoading = true;
                // After a failed page the footer is still there.
                if (mListView.getFooterViewsCount() == 0) {
                    mListView.addFooterView(footerView);
                }
                requestNotificationList(pagination);
            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The clear icon is added only when the list has items; invalidateOptionsMenu after each
        // page re-runs this check.
        if (notificationList.size() > 0) {
            ((BaseActivity) mContext).getMenuInflater().inflate(R.menu.menu_clear_icon, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This item records an analytics tap and then sends the clear request.
            case R.id.action_next:
                CustomAnalytics.sendAnalytics(getContext(),"tap","inbox_clear","","");
                requestClearNotifications();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
