/*
 * Registers an international, passport-based account. It copies the NewAccountInternational fields
 * and the Facebook token into a JSON object, POSTs that object to the api_sign_up URL, and maps
 * the reply onto Register with Gson. Compared with the local sign-up it sends passport_number,
 * country and country_id, and it sends none of IC, school, town, gender, exam year or study
 * preferences.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.braravia.inti.R;
import com.braravia.inti.model.NewAccountInternational;
import com.braravia.inti.model.Register;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.gson.Gson;
import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import org.json.JSONObject;

public class CreateNewAccountInternationalRequest extends GoogleHttpClientSpiceRequest<Register> {

    private final Context context;
    private final NewAccountInternational newAccount;
    private final String fbToken;

    public CreateNewAccountInternationalRequest(Context context, NewAccountInternational newAccount, String fbToken) {
        super(Register.class);
        this.context = context;
        this.newAccount = newAccount;
        this.fbToken = fbToken;
    }

    @Override
    public Register loadDataFromNetwork() throws Exception {

        String url = String.format(context.getString(R.string.api_sign_up), context.getString(R.string.server_url));

        JSONObject json = new JSONObject();

        json.put("Name", newAccount.getFirstName());
        json.put("password", newAccount.getPassword());
        json.put("mobile_number", newAccount.getMobile_number());
        json.put("passport_number", newAccount.getPassportNo());
        json.put("profile_image", "");
        // org.json removes a key whose value is null, so a null token or null field is left out of
        // the body rather than sent as null.
        json.put("facebook_access_token", fbToken);
        json.put("country", newAccount.getCountryName());
        json.put("country_id", newAccount.getCountryID());
        json.put("email", newAccount.getEmail());

        setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        // A fresh factory is created per load. The body is json.toString() with type
        // application/json.
        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(url), ByteArrayContent.fromString("application/json", json.toString()));
        request.setParser(new JacksonFactory().createJsonObjectParser());
        request.getHeaders().setContentType("application/json");
        Register responseRegisterObject = null;
        try {
            // A non-2xx status makes execute throw HttpResponseException, so only successful
            // replies reach the Gson step.
            HttpResponse httpResponse = request.execute();
            String responseStr = httpResponse.parseAsString();

            // Gson maps the reply by Register's field names. An empty reply yields null, which is
            // then returned.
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
