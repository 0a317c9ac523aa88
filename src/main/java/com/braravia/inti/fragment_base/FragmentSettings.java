/*
 * Builds the settings screen from several rows. Two rows open the terms and privacy pages in a web
 * view, two more open the change-password and edit-profile screens, and a switch turns geofence
 * detection on or off in the host activity. The context stored in onAttach is cast to BaseActivity
 * or DashboardActivity for dialogs, analytics screen names, transitions and geofence calls, so the
 * screen expects DashboardActivity as its host. Edit profile is started for a result with code
 * 101, and onActivityResult reloads the side bar when that screen returns RESULT_OK.
 */
package com.braravia.inti.fragment_base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.braravia.inti.R;
import com.braravia.inti.activity.BaseActivity;
import com.braravia.inti.activity.ChangePasswordActivity;
import com.braravia.inti.activity.DashboardActivity;
import com.braravia.inti.activity.EditAccountActivity;
import com.braravia.inti.activity.WebviewContentActivity;
import com.braravia.inti.util.CustomAnalytics;
import com.braravia.inti.util.LocalCacheManager;
import com.rey.material.widget.Switch;

public class FragmentSettings extends BaseFragment {
	/**
	 * The host activity, set in onAttach; every click handler casts it to BaseActivity or
	 * DashboardActivity.
	 */
	private Context context;
	LinearLayout termsAndConditionsLayout, privacyPolicyLayout, editProfileLayout;
	Switch geofenceSwitch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = inflater.inflate(R.layout.settings_activity, container, false);
		getActivity().setTitle(context.getResources().getString(R.string.navigation_menu_settings));
		initializeComponents(rootView);
		return rootView;
	}

	private void initializeComponents(View rootView) {
		termsAndConditionsLayout = (LinearLayout) rootView.findViewById(R.id.layout_terms_and_conditions);
		termsAndConditionsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the page title and address as extras under the keys "title" and "url".
				Intent myIntent = new Intent(context, WebviewContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", context.getResources().getString(R.string.settings_menu_terms_and_conditions));
				bundle.putString("url", context.getResources().getString(R.string.term_of_use_url));
				myIntent.putExtras(bundle);
				((BaseActivity)context).mFirebaseAnalytics.setCurrentScreen((BaseActivity)context,
						"Terms and Conditions",
						WebviewContentActivity.class.getSimpleName());
				startActivity(myIntent);
			}
		});

		privacyPolicyLayout = (LinearLayout) rootView.findViewById(R.id.layout_privacy_policy);
		privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(context, WebviewContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", context.getResources().getString(R.string.settings_menu_privacy_policy));
				bundle.putString("url", context.getResources().getString(R.string.privacy_policy_url));
				myIntent.putExtras(bundle);
				((BaseActivity)context).mFirebaseAnalytics.setCurrentScreen((BaseActivity)context,
						"Privacy Policy",
						WebviewContentActivity.class.getSimpleName());
				startActivity(myIntent);
			}
		});

		LinearLayout changePassword = (LinearLayout) rootView.findViewById(R.id.layout_change_password);
		changePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a connection only an alert is shown and the screen is not opened; the
				// same check guards edit profile.
				if (!((BaseActivity)context).isConnected()) {
					((BaseActivity)context).createAlertDialog(context.getString(R.string.no_network));
				} else {
					Intent myIntent = new Intent(context, ChangePasswordActivity.class);
					startActivity(myIntent);
					((DashboardActivity)context).overridePendingTransition(R.anim.enter, R.anim.exit);
					((BaseActivity)context).mFirebaseAnalytics.setCurrentScreen((BaseActivity)context,
							"Change Password",
							ChangePasswordActivity.class.getSimpleName());
				}
			}
		});

		editProfileLayout = (LinearLayout) rootView.findViewById(R.id.layout_edit_profile);
		editProfileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomAnalytics.sendAnalytics(context,"tap","edit_profile"
						,"","");
				if (!((BaseActivity)context).isConnected()) {
					((BaseActivity) context).createAlertDialog(context.getString(R.string.no_network));
				}else {
					Intent myIntent = new Intent(context, EditAccountActivity.class);
					// Request code 101 is matched in onActivityResult to reload the side bar.
					startActivityForResult(myIntent, 101);
					((DashboardActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
					((BaseActivity)context).mFirebaseAnalytics.setCurrentScreen((BaseActivity)context,
							"Edit Profile",
							EditAccountActivity.class.getSimpleName());
				}
			}
		});

		Log.i("###","checked == "+LocalCacheManager.getGeofence(context));
		geofenceSwitch = (Switch) rootView.findViewById(R.id.switch_geofencing);
		// The stored flag is applied before the listener is attached, so this initial setChecked
		// does not start or remove detection.
		geofenceSwitch.setChecked(LocalCacheManager.getGeofence(context));
		geofenceSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Switch view, boolean checked) {
				// Switching on starts geofence detection in the dashboard; switching off removes
				// it.
				if (checked) {
					((DashboardActivity)context).triggerGeofencesDetection();
				}else{
					((DashboardActivity)context).removeGeofencesDetection();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from edit profile, code 101 with RESULT_OK, reloads the side
		// bar.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK){
			((DashboardActivity)context).requestSideBar();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored for later casts to BaseActivity and DashboardActivity.
		context = (FragmentActivity) activity;
	}
}
