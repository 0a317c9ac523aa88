package com.braravia.inti.fragment_base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.braravia.inti.DataController;
import com.braravia.inti.R;
import com.octo.android.robospice.SpiceManager;

/**
 * Contains the basic methods that are widely used across all the other fragments. This class extends the Fragment
 * component of the Android API.
 */
public class BaseFragment extends Fragment {

    /**
     * Taken from the application's DataController and assigned in both onCreate and onAttach; null
     * until the fragment is first attached.
     */
    private SpiceManager spiceManager;

    // PROGRESS DIALOG.
    protected ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeSpiceManager();
    }

    /**
     * Requires an attached fragment whose application is a DataController, otherwise the cast or
     * getActivity() fails. It runs more than once per fragment, so start() is guarded by
     * isStarted() to avoid starting the manager twice.
     */
    private void initializeSpiceManager() {
        Activity activity = getActivity();
        DataController globalContext = (DataController) activity.getApplication();
        spiceManager = globalContext.getSpiceManager(activity);
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
    }

    /**
     * Returns null if called before onAttach has run.
     */
    public SpiceManager getSpiceManager() {
        return spiceManager;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initializeSpiceManager();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Check if network connection is enabled
     *
     * @return Boolean
     */
    public Boolean isNetworkConnected() {
        // Any non-null active network info counts as connected. Must only be called while
        // attached, since it goes through getActivity().
        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm.getActiveNetworkInfo() == null)
            return false;
        else
            return true;
    }

    /**
     * Alert dialog
     *
     * @param msg Error message to display to the user
     */
    public void createAlertDialog(String msg) {
        // Built on the host activity, so this must only be called while the fragment is attached.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // Not cancelable, so the OK button is the only way to close it. The empty listener is
        // enough because AlertDialog dismisses itself on a button click.
        alertDialogBuilder.setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Alert dialog
     *
     * @param context Context
     * @param msg Error message to display to the user
     */
    public void createAlertDialog(Context context ,String msg) {
        // builds the error pop up
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set the appropriate dialog theme for the API level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            //noinspection deprecation
            alertDialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        else
            alertDialogBuilder = new AlertDialog.Builder(context);

        // set message
        alertDialogBuilder.setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            // Nothing to do on OK; the click alone dismisses the dialog.
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show the warning pop up
        alertDialog.show();
    }

    /**
     * Shows the progressDialog with the defined message
     *
     * @param msg Customized message to be displayed
     */
    public void showProgressDialogWithCustomizedMsg(String msg) {
        // Overwrites the field, so if a dialog is already showing, only the newest one can be
        // closed through dismissProgressDialog.
        progressDialog = ProgressDialog.show(getActivity(), "", msg, true);
        // Lets user cancel progress dialog with the back button
        progressDialog.setCancelable(true);
        // Keeps the progress dialog from being canceled by touching outside of it
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the progressDialog with the default message.<br>
     * If you would like to display a customized message, please use the method showProgressDialogWithCustomizedMsg(String)
     * and pass the string in the method
     */
    public void showProgressDialog() {
        // Same behaviour as showProgressDialogWithCustomizedMsg, using the standard loading text.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_loading_please_wait), true);
        // Lets user cancel progress dialog with the back button
        progressDialog.setCancelable(true);
        // Keeps the progress dialog from being canceled by touching outside of it
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Dismisses the progress dialog (with or without customized messages)
     */
    public void dismissProgressDialog() {
        // Exceptions from dismiss() are swallowed, so this is safe to call repeatedly, or when no
        // dialog was ever shown.
        try {
            // Close dialog
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ex) {
        } finally {
            // Cleared even when dismiss() throws, so later calls do nothing instead of touching a
            // stale dialog.
            progressDialog = null;
        }
    }
}
