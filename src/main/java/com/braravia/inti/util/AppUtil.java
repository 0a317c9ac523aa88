/*
 * Holds stateless static helpers used across the app. They set HTTP timeouts and the retry policy
 * for RoboSpice and Spring requests, and turn request failures into messages for the user. Others
 * derive gender and age from an ID number string, convert between dp and pixels, build option
 * lists and a list dialog, and map short codes to localized labels for gender and university
 * preference and back. Each method reads only its arguments, constants, the Context and the
 * current date.
 */
package com.braravia.inti.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.braravia.inti.R;
import com.google.api.client.http.HttpResponseException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class AppUtil {

	public static final long DEFAULT_DELAY_BEFORE_RETRY = 0L; // milli seconds
	public static final float DEFAULT_BACKOFF_MULT = 1F;
	public static final int DEFAULT_RETRY_COUNT = 2;
	/**
	 * Eight seconds, applied to both the connect and the read timeout.
	 */
	private static final int REQUEST_TIMEOUT = 8 * 1000;

	/**
	 * Timeouts are set only when the factory is one of the two Spring types checked here; any
	 * other factory is left unchanged.
	 */
	public static void manageRequestTimeOuts(RestTemplate template) {
		ClientHttpRequestFactory httpRequestFactory = template.getRequestFactory();
		if (httpRequestFactory instanceof HttpComponentsClientHttpRequestFactory) {
			((HttpComponentsClientHttpRequestFactory) httpRequestFactory).setConnectTimeout(REQUEST_TIMEOUT);
			((HttpComponentsClientHttpRequestFactory) httpRequestFactory).setReadTimeout(REQUEST_TIMEOUT);
		} else if (httpRequestFactory instanceof SimpleClientHttpRequestFactory) {
			((SimpleClientHttpRequestFactory) httpRequestFactory).setConnectTimeout(REQUEST_TIMEOUT);
			((SimpleClientHttpRequestFactory) httpRequestFactory).setReadTimeout(REQUEST_TIMEOUT);
		}
	}

	public static DefaultRetryPolicy getSpiceManagerRetryPolicy() {
		// Two retries with no delay between them; a backoff multiplier of 1 keeps that delay from
		// growing.
		DefaultRetryPolicy policy = new DefaultRetryPolicy(DEFAULT_RETRY_COUNT, AppUtil.DEFAULT_DELAY_BEFORE_RETRY,
				AppUtil.DEFAULT_BACKOFF_MULT);
		return policy;
	}

    /**
	 * Used to create a user friendly message for Spice errors encountered during
	 * server requests
	 */
	public static String getSpiceRequestExceptionMsg(Context context, SpiceException e) {
		// Branches are tested in order and the first match wins, so a wrapped timeout is reported
		// even when the device is offline. Server errors, and any failure no branch rewrites, keep
		// this generic message.
		String valMsg = context.getString(R.string.msg_error_generic);
        if (e.getCause() instanceof ResourceAccessException) {
            // Only a socket timeout under the access exception changes the text; other access
            // failures keep the generic message.
            if (e.getCause().getCause() instanceof SocketTimeoutException) {
                valMsg = context.getString(R.string.msg_error_connection_timeout);
            }
            Log.d("validationMsg", "getSpiceRequestExceptionMsg: 0" + valMsg);
        }
        else if(e instanceof NoNetworkException) {
            valMsg = context.getString(R.string.no_network);
            Log.d("validationMsg", "getSpiceRequestExceptionMsg: 1" + valMsg);
        }  else if (e.getCause() instanceof HttpServerErrorException) {
            //do nothing for this
        }
		else if (!isNetworkConnected(context)) {
			// Reached only when no earlier branch matched; the device is treated as offline when
			// it has no active network entry.
			valMsg = context.getString(R.string.msg_error_network_unavailable);
            Log.d("validationMsg", "getSpiceRequestExceptionMsg: 2" + valMsg);
		} else if (e.getCause() instanceof HttpResponseException) {

			// The server's response body becomes the message. A body over 100 characters is
			// replaced by the HTTP status message, and a shorter one is checked for known error
			// keys.
			valMsg = ((HttpResponseException) e.getCause()).getContent();
            if (valMsg.length() > 100) {
                valMsg = ((HttpResponseException) e.getCause()).getStatusMessage();
                Log.d("validationMsg", "getSpiceRequestExceptionMsg: 3" + valMsg);
            }
            else {
                // Lowercasing makes the match case-insensitive, so a body containing
                // INVALID_CREDENTIALS also yields the login message.
                if (valMsg.toLowerCase().contains("invalid_credentials")) {
                    valMsg = "Login credentials are invalid";
                } else if (valMsg.toLowerCase().contains("token_not_provided")
                        || valMsg.toLowerCase().contains("token_expired")) {
                    valMsg = "Please Login again";
                }
                Log.d("validationMsg", "getSpiceRequestExceptionMsg: 4" + valMsg);
            }

		} else if (e.getCause() instanceof HttpClientErrorException) {
			String statusText = ((HttpClientErrorException) e.getCause()).getStatusText();
			if (statusText.toLowerCase().contains("bad request") || statusText.toLowerCase().contains("unauthorized")) {
				// When the status text mentions bad request or unauthorized, the raw key
				// token_not_provided is returned rather than a readable sentence.
				valMsg = "token_not_provided";
			}
            Log.d("validationMsg", "getSpiceRequestExceptionMsg: 5" + valMsg);
		}
        Log.d("validationMsg", "getSpiceRequestExceptionMsg: 6" + valMsg);
		return valMsg;
	}

	private static Boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Only checks that an active network entry exists; its connection state is not read.
		return !(info == null);
	}

	/**
	 * The last character of the ID is read as a digit: even gives Female and odd gives Male, so an
	 * ID ending in 4 gives Female. A non-digit last character makes parseInt throw, and an empty
	 * string makes substring throw.
	 */
	public static String getUserGender(String idNum) {
		int length = idNum.length();
		String lastSeq = idNum.substring(length - 1);
		int lastDigit = Integer.parseInt(lastSeq);
		boolean isEven = (lastDigit % 2) == 0;
		if (isEven) {
			return "Female";
		} else {
			return "Male";
		}
	}

	/**
	 * Subtracts the ID's first two digits from the current year's last two digits, adding a
	 * century when the result is negative. For a year ending in 24 and an ID starting 98: 24 - 98
	 * is negative, so the age is 100 - 98 + 24 = 26. Only the year enters the result.
	 */
	public static int getUserAge(String idNum) {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

		int endOfCentury = 100;

		String sYear = String.valueOf(year);
		int year2Digits = Integer.parseInt(sYear.substring(sYear.length() - 2));

		String birthYear = idNum.substring(0, 2);

		int iBirthYear = Integer.parseInt(birthYear);

		int age = year2Digits - iBirthYear;
		if (age < 0) {
			age = endOfCentury - iBirthYear + year2Digits;
		}
		return age;
	}

	public static int dpToPixels(final Context context, final int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 is 7.5 +
		// 0.5 = 8.0, giving 8.
		int pixels = (int) (dp * scale + 0.5f);
		return pixels;
	}

	public static int pixelsToDp(final int pixels) {
		// Uses the system display density rather than a Context's, and truncates instead of
		// rounding: 5 px at density 2 gives 2.
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		int dp = (int) (pixels / scale);
		return dp;
	}

	public static ArrayList<String> getGenderList(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(context.getString(R.string.gender_male));
		list.add(context.getString(R.string.gender_female));
		return list;
	}

	public static ArrayList<String> getUniPrefList(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(context.getString(R.string.uni_public));
		list.add(context.getString(R.string.uni_private));
		return list;
	}

	public static ArrayList<String> getSpmUecYearList() {
		ArrayList<String> list = new ArrayList<String>();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Six consecutive years, from two before to three after the current year, inclusive.
		int startYear = year - 2;
		int endYear = year + 3;
		for (int i = startYear; i <= endYear; i++) {
			list.add(String.valueOf(i));
		}
		return list;
	}

	public final static String PREP_URL = "https://prep.example" +
            "/?email=%1$s&mobile_no=%2$s&name=%3$s&school=%4$s&platform=android";

	public static void setupDialog(Context context, String title, ArrayList<String> list, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
		builder.setTitle(title);
		// The listener receives the index of the tapped item, in the list's order.
		builder.setItems(list.toArray(new String[list.size()]), listener);
		builder.show();
	}

	/**
	 * Null, empty and unknown codes are returned unchanged; genderFullToShort reverses this
	 * mapping using the same string resources.
	 */
	public static String genderShortToFull(Context context, String g) {
		if (!StringUtil.isNullOrEmpty(g)) {
			if (g.equals("M")) {
				return context.getString(R.string.gender_male);
			} else if (g.equals("F")) {
				return context.getString(R.string.gender_female);
			}
		}
		return g;
	}

	public static String genderFullToShort(Context context, String g) {
		if (!StringUtil.isNullOrEmpty(g)) {
			if (g.equals(context.getString(R.string.gender_male))) {
				return "M";
			} else if (g.equals(context.getString(R.string.gender_female))) {
				return "F";
			}
		}
		return g;
	}

	/**
	 * Maps PUB and PRI to localized labels; any other value, including null, is returned as given.
	 */
	public static String uniPrefShortToFull(Context context, String u) {
		if (!StringUtil.isNullOrEmpty(u)) {
			if (u.equals("PUB")) {
				return context.getString(R.string.uni_public);
			} else if (u.equals("PRI")) {
				return context.getString(R.string.uni_private);
			}
		}
		return u;
	}

	public static String uniPrefFullToShort(Context context, String u) {
		if (!StringUtil.isNullOrEmpty(u)) {
			if (u.equals(context.getString(R.string.uni_public))) {
				return "PUB";
			} else if (u.equals(context.getString(R.string.uni_private))) {
				return "PRI";
			}
		}
		return u;
	}
}
