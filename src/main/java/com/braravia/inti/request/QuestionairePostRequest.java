/*
 * Submits a chosen option for one questionnaire step and returns the link to the next:
 * loadDataFromNetwork appends the option to the step's link, posts an empty JSON object through
 * the Google HTTP client, and reads the url field from the JSON reply.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.json.jackson.JacksonFactory;
import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import org.json.JSONObject;

public class QuestionairePostRequest extends GoogleHttpClientSpiceRequest<String> {
	
	private static final String MEDIA_TYPE_JSON = "application/json";
	
	private final Context context;
	private final String questionaireLink;
	/**
	 * Sent as the option query value.
	 */
	private final int totalOption;
	private String nextQuestionaireLink;

	public QuestionairePostRequest(Context context, String questionaireLink, int totalOption) {
		super(String.class);
		this.context = context;
		this.totalOption = totalOption;
		this.questionaireLink = questionaireLink;
	}
	
	@Override
    public String loadDataFromNetwork() throws Exception {
		
        // For a link ending in /q/5 and totalOption 3 the URL ends in /q/5?option=3; the link is
        // expected to carry no query yet, and since the whole string is the format pattern it must
        // contain no percent sign.
        final String url = String.format( questionaireLink + "?option=" + totalOption);
    
        // The body is always the empty object {}.
        JSONObject jsonObject = new JSONObject();
        setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(url), 
                ByteArrayContent.fromString(MEDIA_TYPE_JSON, jsonObject.toString()));
        request.setParser(new JacksonFactory().createJsonObjectParser());
        request.getHeaders().setContentType(MEDIA_TYPE_JSON);
        
        try{
            HttpResponse response = request.execute();
            String content = response.parseAsString();
            JSONObject contentObj = new JSONObject(content);
                    
            // The reply's url field is the next link; JSONException is thrown if it is missing,
            // and error statuses throw from execute.
            return contentObj.getString("url");
            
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
