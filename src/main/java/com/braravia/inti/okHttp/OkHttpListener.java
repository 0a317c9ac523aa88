/*
 * Runs OkHttp requests asynchronously and reports each outcome to one onResponseListener on the UI
 * thread. A caller builds a Request (for example with RequestUtil), creates an OkHttpListener with
 * its listener, then calls callApiRequest with an Activity context. onLoading fires on the calling
 * thread before the call is queued. Then at most one of onSuccess or onFailure follows, and only
 * when the context is a BaseActivity. A 2xx gets its raw body, a 500 gets SERVER_ERROR, any other
 * code gets its raw body, and a network failure gets a small JSON error object.
 */
package com.braravia.inti.okHttp;

import android.content.Context;

import com.braravia.inti.R;
import com.braravia.inti.activity.BaseActivity;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Each instance builds and owns its own OkHttpClient. Every result is posted to the UI thread of a
 * BaseActivity context.
 */
public class OkHttpListener {

    /**
     * Built once per instance in the constructor with 15-second connect and read time-outs. A
     * time-out surfaces through onFailure as the no_network error.
     */
    private OkHttpClient client;
    /**
     * Text handed to onFailure for HTTP 500 in place of the body. It is a mutable public static,
     * so changing it affects every instance.
     */
    public static String SERVER_ERROR = "Server Error";

    /**
     * Receives every callback. When it is null, callApiRequest does nothing at all, not even
     * onLoading.
     */
    private onResponseListener onResponseListener;

    public OkHttpListener(onResponseListener onResponseListener){
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        this.onResponseListener = onResponseListener;
    }

    /**
     * The enqueue callbacks run on an OkHttp worker thread, so each result is wrapped in a
     * Runnable and passed to runOnUiThread before the listener is touched.
     */
    public void callApiRequest(final Context context, Request request){
        if(onResponseListener != null){
            onResponseListener.onLoading();
            client.newCall(request).enqueue(new Callback() {

                // Posted to the UI thread like the other outcomes. No connection or a time-out is
                // reported in the error shape the callers parse, with their no_network text.
                @Override public void onFailure(Call call, IOException e) {
                    // Without a BaseActivity there is no UI thread to post to, so the failure is
                    // dropped and the listener hears nothing after onLoading.
                    if(!(context instanceof BaseActivity))
                        return;
                    final JsonObject failure = new JsonObject();
                    // Both keys carry the same text, so a caller parsing either "error" or
                    // "message" gets it.
                    failure.addProperty("error", context.getString(R.string.no_network));
                    failure.addProperty("message", context.getString(R.string.no_network));
                    ((BaseActivity) context).runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            OkHttpListener.this.onResponseListener.onFailure(failure.toString());
                        }
                    });
                }

                @Override public void onResponse(Call call, Response response) throws IOException {
                    if(context == null)
                        return;
                    // Results reach the listener only through a BaseActivity. Any other context
                    // returns here before the body is read.
                    if(!(context instanceof BaseActivity))
                        return;

                    // isSuccessful covers status codes 200 to 299.
                    if (response.isSuccessful()) {
                        // string() reads the whole body on this worker thread. The captured text
                        // is what the Runnable later passes on.
                        final String responseString = response.body().string();
                        ((BaseActivity) context).runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                if(context == null)
                                    return;
                                OkHttpListener.this.onResponseListener.onSuccess(responseString);
                            }
                        });
                    }else if(response.code() == 500) {
                        // Closing releases the connection, since this branch never consumes the
                        // body.
                        response.close();
                        ((BaseActivity) context).runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                if(context == null)
                                    return;
                                OkHttpListener.this.onResponseListener.onFailure(SERVER_ERROR);
                            }
                        });
                    }else{
                        // Any other non-2xx code passes the raw body through as the error text. A
                        // 500 reports SERVER_ERROR and closes the body unread.
                        final String responseString = response.body().string();
                        ((BaseActivity) context).runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                if(context == null)
                                    return;
                                OkHttpListener.this.onResponseListener.onFailure(responseString);
                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * Callback contract: onLoading first. Then onSuccess with the body text, or onFailure with
     * SERVER_ERROR, a non-2xx body, or the JSON error string.
     */
    public interface onResponseListener {
        void onLoading();
        void onFailure(String error);
        void onSuccess(String responseJson);
    }

}
