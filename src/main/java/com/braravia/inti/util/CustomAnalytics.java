/*
 * Builds an analytics record from an action type, object, value id and value, and POSTs it through
 * the OkHttp helper using the cached user's token. The constants supply the type and object
 * strings callers pass in. Outcomes are only logged, and nothing is returned to the caller.
 */
package com.braravia.inti.util;

import android.content.Context;
import android.util.Log;

import com.braravia.inti.R;
import com.braravia.inti.activity.BaseActivity;
import com.braravia.inti.model.User;
import com.braravia.inti.okHttp.OkHttpListener;
import com.braravia.inti.okHttp.RequestUtil;

import java.util.HashMap;

public class CustomAnalytics {
	
	// action type
	public static final String EVENT_ACTION_TYPE = "event";
	public static final String TAP_ACTION_TYPE = "tap";
	
	// action object, tap
	public static final String FEATURE_HIGHLIGHT_ACTION_OBJECT = "feature_highlight";
	public static final String NEWSFEED_ACTION_OBJECT = "newsfeed";
	public static final String NEWS_ITEM_ACTION_OBJECT = "news_item";
	public static final String PUSH_NOTIFICATION_ACTION_OBJECT = "push_notification";
	public static final String INBOX_ITEM_ACTION_OBJECT = "inbox_item";
	public static final String SIDEBAR_ITEM_ACTION_OBJECT = "sidebar_item";
	public static final String INBOX_CLEAR_ACTION_OBJECT = "inbox_clear";
	public static final String COURSE_SPECIFIC_ACTION_OBJECT = "course_specific";
	public static final String COURSE_FIELD_ACTION_OBJECT = "course_field";
	public static final String EDIT_PROFILE_ACTION_OBJECT = "edit_profile";
	
	public static final String SHARE_ACTION_OBJECT = "share";
	
	// action object, event
	public static final String PREP_COMPLETION_ACTION_OBJECT = "prep_completion";
	public static final String LOGIN_ACTION_OBJECT = "login";
	
	// send analytics
	public static void sendAnalytics(Context context, String actionType, String actionObject, String actionValueId, String actionValue) {
		// build params
		HashMap<String, Object> params = new HashMap<String, Object>();
		// These keys are the field names of the POSTed record; a null argument is stored as a null
		// value.
		params.put("action_type", actionType);
		params.put("action_object", actionObject);
		params.put("action_value_id", actionValueId);
		params.put("action_value", actionValue);
		params.put("platform", 2);
		
		Log.d("analytics_before_sent", params.toString());
		
		// listener
		OkHttpListener listener = new OkHttpListener(new OkHttpListener.onResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				Log.d("analytics", "sent success");
			}
			
			@Override
			public void onLoading() {
				// do nothing
			}
			
			@Override
			public void onFailure(String errorMessage) {
				Log.d("analytics", "sent failed");
			}
		});
		
		// get user data from local
		User user = LocalCacheManager.getUser(context);
		String token = "";
		if (user != null) {
			token = user.getToken();
		}
		// The event is sent only when a non-empty token exists and the context is a BaseActivity;
		// otherwise it is dropped without any log.
		if (!StringUtil.isNullOrEmpty(token) && context instanceof BaseActivity) {
			// send with token
			listener.callApiRequest(
					context, 
					RequestUtil.POSTRequestWithToken(
							context.getString(R.string.api_send_analytics,
									context.getString(R.string.server_url)), params, token));
		}
	}

}
