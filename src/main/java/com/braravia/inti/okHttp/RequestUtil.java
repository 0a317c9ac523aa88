/*
 * Static factories for the OkHttp Request objects that OkHttpListener executes: plain and
 * bearer-token GETs, JSON POSTs serialized with Gson, a text/xml POST, an empty-bodied token POST
 * and a token DELETE. Each method only builds a request and sends nothing.
 */
package com.braravia.inti.okHttp;

import android.content.Context;
import android.util.Log;

import com.braravia.inti.util.LocalCacheManager;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestUtil {
    /**
     * Content type shared by the builders whose bodies Gson serializes.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static Gson gson = new Gson();

    public static Request GETRequest(String url){
        return new Request.Builder()
                .url(url)
                .build();
    }
    /**
     * The token is read from the cached user when the request is built, so a later token change
     * does not alter a Request that already exists.
     */
    public static Request GETRequestWithToken(Context context, String url){
        return new Request.Builder()
                .url(url)
                .header("Authorization", "Bearer " + LocalCacheManager.getInstance().getUser(context).getToken())
                .build();
    }

    /**
     * Gson writes obj using its field names as keys. A null obj becomes the literal body null.
     */
    public static Request POSTRequest(String url, Object obj){
        RequestBody requestBody = RequestBody.create(JSON, gson.toJson(obj));
        return new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
    }

    public static Request POSTSoapRequest(String url, String xmlString)
    {
        // The body is typed text/xml, and the builder also gets a Content-Type header that names
        // utf-8.
        final MediaType TEXT_XML = MediaType.parse("text/xml");
        RequestBody requestBody = RequestBody.create(TEXT_XML, xmlString);

        return new Request.Builder()
                .addHeader("Content-Type", "text/xml; charset=utf-8")
                .url(url)
                .post(requestBody)
                .build();
    }

    public static Request POSTRequestWithToken(String url, Object obj, String token){
        RequestBody requestBody = RequestBody.create(JSON, gson.toJson(obj));

        return new Request.Builder()
                .url(url)
                .post(requestBody)
                .header("Authorization", "Bearer " + token)
                .build();
    }

    public static Request POSTRequestWithoutBody(String url, Object obj, String token){
        Log.i("###", "url = " + url);
        // OkHttp requires a body for POST, so a zero-length body with no media type is supplied.
        RequestBody requestBody = RequestBody.create(null, new byte[0]);
        return new Request.Builder()
                .url(url)
                .method("POST", requestBody)
                .header("Authorization", "Bearer " + token)
                .build();
    }

    public static Request DELETERequestWithoutBody(String url, String token){
        Log.i("###", "url = " + url);
        return new Request.Builder()
                .url(url)
                .delete()
                .header("Authorization", "Bearer "+token)
                .build();
    }
}
