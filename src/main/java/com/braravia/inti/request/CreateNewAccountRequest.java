/*
 * Registers a local account. It turns the gender and university-preference labels into short forms
 * and copies the NewAccount fields, Facebook token and study preferences into a JSON object. It
 * then POSTs that object to the api_sign_up URL and maps the reply onto Register with Gson. The
 * short forms are written back into the NewAccount passed in, so after a load that object holds
 * them instead of the labels.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.braravia.inti.R;
import com.braravia.inti.model.NewAccount;
import com.braravia.inti.model.Register;
import com.braravia.inti.util.AppUtil;
import com.braravia.inti.util.StringUtil;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.gson.Gson;
import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class CreateNewAccountRequest extends GoogleHttpClientSpiceRequest<Register> {

    private final Context context;
    private final NewAccount newAccount;
    private final String fbToken;

    public CreateNewAccountRequest(Context context, NewAccount newAccount, String fbToken) {
        super(Register.class);
        this.context = context;
        this.newAccount = newAccount;
        this.fbToken = fbToken;
    }

    @Override
    public Register loadDataFromNetwork() throws Exception {

        String url = String.format(context.getString(R.string.api_sign_up), context.getString(R.string.server_url));
        // Both labels are read before any change. A null or empty label is skipped and sent as it
        // is.
        String genderFull = newAccount.getGender();
        String preferenceFull = newAccount.getUniPref();
        if(!StringUtil.isNullOrEmpty(genderFull)){
            // AppUtil maps the full label to its short form. The result replaces the value in
            // newAccount and is the value that gets serialized below.
            newAccount.setGender(AppUtil.genderFullToShort(context, genderFull));
        }
        if(!StringUtil.isNullOrEmpty(preferenceFull)){
            newAccount.setUniPref(AppUtil.uniPrefFullToShort(context, preferenceFull));
        }

        JSONObject json = new JSONObject();
        json.put("Name", newAccount.getFirstName());
        json.put("ic_number", newAccount.getIcNo());
        json.put("email", newAccount.getEmail());
        json.put("password", newAccount.getPassword());
        json.put("mobile_number", newAccount.getMobile_number());
        json.put("school", newAccount.getSchool());
        json.put("town", newAccount.getTown());
        json.put("profile_image", "");
        // A null token removes the key, since org.json drops null values on put.
        json.put("facebook_access_token", fbToken);
        json.put("gender", newAccount.getGender());
        json.put("spm_uec_exam_year", newAccount.getSpmUecYear());
        json.put("uni_pref", newAccount.getUniPref());

        JSONArray jsonArray = new JSONArray();
        // A null study-preference array throws NullPointerException here, before any request is
        // made. An empty array sends study_preference as [].
        for (int i = 0; i < newAccount.getStudyPreference().length; i++) {
            jsonArray.put(newAccount.getStudyPreference()[i]);
        }
        // Added as a nested array, e.g. two entries A and B give "study_preference":["A","B"].
        json.put("study_preference", jsonArray);

        setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(url), ByteArrayContent.fromString("application/json", json.toString()));
        request.setParser(new JacksonFactory().createJsonObjectParser());
        request.getHeaders().setContentType("application/json");
        Register responseRegisterObject = null;
        try {
            // A non-2xx status throws HttpResponseException from execute, so the Gson step sees
            // only successful replies.
            HttpResponse httpResponse = request.execute();
            String responseStr = httpResponse.parseAsString();

            // An empty reply makes Gson return null, and that null becomes the result.
            responseRegisterObject = new Gson().fromJson(responseStr, Register.class);

        } catch (HttpResponseException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }

        return responseRegisterObject;
    }

    public String createCacheKey() {
        return null;
    }
}
