/*
 * Submits a questionnaire form and returns where to continue it. The name, email, mobile number
 * and preferences travel URL-encoded in the query string of a POST to server_url plus
 * /questionaire-form, whose body is an empty JSON object. The reply's url and totalQuestionNo
 * fields are copied into a new QuestionaireForm, which RoboSpice delivers.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.braravia.inti.R;
import com.braravia.inti.model.NewQuestionaireForm;
import com.braravia.inti.model.QuestionaireForm;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.json.jackson.JacksonFactory;
import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CreateNewQuestionaireFormRequest extends GoogleHttpClientSpiceRequest<QuestionaireForm> {

    private final Context context;
    private final NewQuestionaireForm newQuestionaireForm;

    public CreateNewQuestionaireFormRequest(Context context, NewQuestionaireForm newQuestionaireForm) {
        super(QuestionaireForm.class);
        this.context = context;
        this.newQuestionaireForm = newQuestionaireForm;
    }

    @Override
    public QuestionaireForm loadDataFromNetwork() throws Exception {

        String url = context.getString(R.string.server_url) + "/questionaire-form?name="
                + encode(newQuestionaireForm.getName())
                + "&email=" + encode(newQuestionaireForm.getEmail())
                + "&mobile_no=" + encode(newQuestionaireForm.getMobile())
                + "&preferences=" + encode(newQuestionaireForm.getPreference());

        // Nothing is put into this object, so the POST body is {}.
        JSONObject json = new JSONObject();
        setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(url), ByteArrayContent.fromString("application/json", json.toString()));
        request.setParser(new JacksonFactory().createJsonObjectParser());
        request.getHeaders().setContentType("application/json");
        QuestionaireForm responseQuestionaireFormObject = null;
        try {
            // A non-2xx status throws HttpResponseException from execute, so parsing runs only on
            // successful replies.
            HttpResponse httpResponse = request.execute();
            String responseStr = httpResponse.parseAsString();

            // The reply must be a JSON object. getString throws JSONException when url or
            // totalQuestionNo is missing, and it returns a number as its text, e.g. 12 becomes
            // "12".
            JSONObject jsonObj = new JSONObject(responseStr);
            responseQuestionaireFormObject = new QuestionaireForm();
            responseQuestionaireFormObject.setUrl(jsonObj.getString("url"));
            responseQuestionaireFormObject.setTotalQuestionNo(jsonObj.getString("totalQuestionNo"));

        } catch (HttpResponseException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }

        return responseQuestionaireFormObject;
    }

    // Escapes a value for use as a query parameter; null becomes "null"
    private static String encode(Object value) throws UnsupportedEncodingException {
        // URLEncoder applies form encoding: a space becomes + and each UTF-8 byte of a reserved or
        // non-ASCII character becomes a %XX pair.
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    public String createCacheKey() {
        return null;
    }
}
