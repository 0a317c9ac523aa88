/*
 * Sends profile edits for the cached user. The user's token goes into the api_edit_profile URL,
 * the gender and university-preference labels are shortened, and the EditAccount fields are POSTed
 * to that URL as a JSON body. Gson maps the reply onto User, which RoboSpice delivers.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.braravia.inti.R;
import com.braravia.inti.model.EditAccount;
import com.braravia.inti.model.User;
import com.braravia.inti.util.AppUtil;
import com.braravia.inti.util.LocalCacheManager;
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

/**
 * Posts profile changes and answers the User that the server returns.
 */
public class EditAccountRequest extends GoogleHttpClientSpiceRequest<User> {

    private final Context context;
    private final EditAccount editAccount;

    public EditAccountRequest(Context context, EditAccount editAccount) {
        super(User.class);
        this.context = context;
        this.editAccount = editAccount;
    }

    @Override
    public User loadDataFromNetwork() throws Exception {
        // The format receives two arguments in order, server_url and the cached user's token,
        // which fill the resource's placeholders.
        String url = String.format(context.getString(R.string.api_edit_profile), context.getString(R.string.server_url), LocalCacheManager.getUser(context).getToken());

        String genderFull = editAccount.getGender();
        String preferenceFull = editAccount.getUniPref();
        // Only non-empty labels are converted. The short form is stored back into editAccount
        // before serialization, so the caller's object changes too.
        if(!StringUtil.isNullOrEmpty(genderFull)){
            editAccount.setGender(AppUtil.genderFullToShort(context, genderFull));
        }
        if(!StringUtil.isNullOrEmpty(preferenceFull)){
            editAccount.setUniPref(AppUtil.uniPrefFullToShort(context, preferenceFull));
        }

        JSONObject json = new JSONObject();

        json.put("Name", editAccount.getFirstName());
        json.put("ic_number", editAccount.getIcNo());
        json.put("email", editAccount.getEmail());
        json.put("password", "PASSWORD_PLACEHOLDER");
        json.put("mobile_number", editAccount.getMobileNo());
        json.put("school", editAccount.getSchool());
        json.put("town", editAccount.getTown());
        json.put("profile_image", "");
        json.put("gender", editAccount.getGender());
        json.put("spm_uec_exam_year", editAccount.getSpmUecYear());
        json.put("uni_pref", editAccount.getUniPref());
        // country and country_id are sent together, both gated on the country being non-null.
        // Without a country, neither key appears.
        if(editAccount.getCountry() != null){
            json.put("country", editAccount.getCountry());
            json.put("country_id", editAccount.getCountryID());
        }

        JSONArray jsonArray = new JSONArray();
        // Unlike the sign-up request, a null study preference is allowed here and still sends
        // study_preference as an empty array [].
        if(editAccount.getStudyPreference() != null){
            for(int i = 0; i < editAccount.getStudyPreference().length; i++){
                jsonArray.put(editAccount.getStudyPreference()[i]);
            }
        }
        json.put("study_preference", jsonArray);

        setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        // A new factory is created per load. The JSON text is the body, with type
        // application/json.
        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(url), ByteArrayContent.fromString("application/json", json.toString()));
        request.setParser(new JacksonFactory().createJsonObjectParser());
        request.getHeaders().setContentType("application/json");
        try {
            HttpResponse httpResponse = request.execute();
            // The status is ignored: non-2xx replies have already thrown. The body is the User.
            User user = new Gson().fromJson(httpResponse.parseAsString(), User.class);
            return user;
        } catch (HttpResponseException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }

    public String createCacheKey() {
        return null;
    }
}
