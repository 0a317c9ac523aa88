/*
 * Logs in an international user through the Google HTTP client: loadDataFromNetwork posts a JSON
 * body with the passport number and a password to the login endpoint, reads the reply text, and
 * returns a new User holding the server's token and the number that was sent. HTTP and parsing
 * failures reach RoboSpice as exceptions.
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

public class LoginInternationalRequest extends GoogleHttpClientSpiceRequest<User> {
	
	private static final String MEDIA_TYPE_JSON = "application/json";
	
	private final Context context;
	private final Login login;

	public LoginInternationalRequest(Context context, Login login) {
		super(User.class);
		this.context = context;
		this.login = login;
	}
	
	@Override
    public User loadDataFromNetwork() throws Exception {
		
        String url = String.format(context.getString(R.string.api_login_international), context.getString(R.string.server_url));
        
        JSONObject jsonObject = new JSONObject();
        // The login's IC number is sent under the passport field name for this endpoint.
        jsonObject.put("Passport_Number__c", login.getIcNo());
        jsonObject.put("password", "YOUR_SERVICE_PASSWORD");
    
        // A fresh factory is installed on every run before the POST is built.
        setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(url), 
                ByteArrayContent.fromString(MEDIA_TYPE_JSON, jsonObject.toString()));
        request.setParser(new JacksonFactory().createJsonObjectParser());
        request.getHeaders().setContentType(MEDIA_TYPE_JSON);
        
        try{
            // execute throws HttpResponseException for an error status; both catch blocks rethrow
            // unchanged.
            HttpResponse response = request.execute();
            String content = response.parseAsString();
            JSONObject contentObj = new JSONObject(content);
            
            User user = new User();
            // getString throws JSONException when the reply has no token field.
            user.setToken(contentObj.getString("token"));
            // The id comes from the request, not from the reply.
            user.setIc(login.getIcNo());
            
            return user;
            
        }catch(HttpResponseException e){
            throw e;
        }catch(Exception f){
            throw f;
        }
        
    }
    
    public String createCacheKey() {
        return null;
    }
	
}
