/*
 * Logs in a local user: loadDataFromNetwork posts a JSON body carrying the IC number and a
 * password to the api_login endpoint, parses the reply text as JSON, and returns a User built from
 * the reply's token and the IC number it sent. Error statuses and malformed JSON surface as
 * exceptions from the request.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.braravia.inti.R;
import com.braravia.inti.model.Login;
import com.braravia.inti.model.User;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.json.jackson.JacksonFactory;
import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import org.json.JSONObject;

public class LoginRequest extends GoogleHttpClientSpiceRequest<User> {
	
	private static final String MEDIA_TYPE_JSON = "application/json";
	
	private final Context context;
	private final Login login;

	public LoginRequest(Context context, Login login) {
		super(User.class);
		this.context = context;
		this.login = login;
	}
	
	@Override
    public User loadDataFromNetwork() throws Exception {
		
        final String url = String.format(context.getString(R.string.api_login), context.getString(R.string.server_url));
        
        JSONObject jsonObject = new JSONObject();
        // The field name IC__Number__c is what separates this body from the international login's
        // passport field.
        jsonObject.put("IC__Number__c", login.getIcNo());
        jsonObject.put("password", "YOUR_SERVICE_PASSWORD");
    
        // Each run installs a new factory from GoogleHttpClientSpiceService before building the
        // POST.
        setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(url), 
                ByteArrayContent.fromString(MEDIA_TYPE_JSON, jsonObject.toString()));
        request.setParser(new JacksonFactory().createJsonObjectParser());
        request.getHeaders().setContentType(MEDIA_TYPE_JSON);
        
        try{
            // An error status makes execute throw HttpResponseException, which is rethrown
            // unchanged.
            HttpResponse response = request.execute();
            String content = response.parseAsString();
            JSONObject contentObj = new JSONObject(content);
            
            User user = new User();
            // JSONException is thrown if the reply lacks a token field.
            user.setToken(contentObj.getString("token"));
            user.setIc(login.getIcNo());
            
            return user;
            
        }catch(HttpResponseException e){
            throw e;
        }catch(Exception f){
            throw f;
        }
        
    }
    
    /**
     * Returns null, so no cache key is supplied.
     */
    public String createCacheKey() {
        return null;
    }
}
