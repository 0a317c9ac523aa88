/*
 * Registers this device's push token for the logged-in user: loadDataFromNetwork reads the device
 * token from the application object, formats the endpoint with server_url, the cached user token
 * and that device token, posts an empty JSON object and returns the reply text unparsed.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.braravia.inti.DataController;
import com.braravia.inti.R;
import com.braravia.inti.util.LocalCacheManager;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.json.jackson.JacksonFactory;
import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import org.json.JSONObject;

public class RegisterPushTokenRequest extends GoogleHttpClientSpiceRequest<String> {
	
	private static final String MEDIA_TYPE_JSON = "application/json";
	
	private final Context context;

	public RegisterPushTokenRequest(Context context) {
		super(String.class);
		this.context = context;
	}
	
	@Override
    public String loadDataFromNetwork() throws Exception {
		
    	// The application object must be a DataController, or the cast throws ClassCastException;
    	// the device token is read as it stands when the request runs.
    	String device_token = ((DataController)context.getApplicationContext()).getDeviceToken();
        
        // Placeholders are filled in order: server_url, user token, device token.
        final String url = String.format( context.getString(R.string.api_register_push_token), context.getString(R.string.server_url), LocalCacheManager.getUser(context).getToken(), device_token);
    
        // Both tokens travel in the URL, so the body is just {}.
        JSONObject jsonObject = new JSONObject();
        setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(url), 
                ByteArrayContent.fromString(MEDIA_TYPE_JSON, jsonObject.toString()));
        request.setParser(new JacksonFactory().createJsonObjectParser());
        request.getHeaders().setContentType(MEDIA_TYPE_JSON);
        
        try{
            HttpResponse response = request.execute();
            String content = response.parseAsString();
                    
            // Whatever the server sends is returned as raw text; error statuses throw from execute
            // instead.
            return content;
            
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
