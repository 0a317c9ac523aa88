// Stand-in for the Facebook SDK's Graph API request (sign-in service): a "me" request answers, on
// the main looper, the id, name and email of the account the access token belongs to.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me(), new GraphResponse());
            }
        });
    }

    /**
     * Without a "fields" parameter the Graph API answers id and name only.
     */
    private JSONObject me() {
        List<String> fields = new ArrayList<>();
        String requested = parameters.getString("fields");
        if (requested == null) {
            fields.addAll(Arrays.asList("id", "name"));
        } else {
            for (String field : requested.split(",")) {
                fields.add(field.trim());
            }
        }
        Map<String, String> values = new LinkedHashMap<>();
        if (fields.contains("id")) {
            values.put("id", accessToken.userId);
        }
        if (fields.contains("name") && accessToken.name != null) {
            values.put("name", accessToken.name);
        }
        if (fields.contains("email") && accessToken.email != null) {
            values.put("email", accessToken.email);
        }
        return new JSONObject(values);
    }
}
