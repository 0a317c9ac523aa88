/*
 * Tells the server the current user's survey is finished: loadDataFromNetwork builds the URL from
 * server_url and the cached user's token, sends a GET with no custom headers and discards the
 * response.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.braravia.inti.R;
import com.braravia.inti.util.LocalCacheManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@SuppressWarnings("rawtypes")
public class FinishSurveyRequest extends SpringAndroidSpiceRequest<String> {
	
	private final Context context;

	public FinishSurveyRequest(Context context) {
		super(String.class);
		this.context = context;
	}
	
	@Override
    public String loadDataFromNetwork() throws Exception {
        
        // The token is read from LocalCacheManager each time the request runs, so it belongs to
        // whichever user is stored at that moment.
        final String url = String.format(context.getString(R.string.api_finish_survey), context.getString(R.string.server_url), LocalCacheManager.getUser(context).getToken());
        
        HttpHeaders requestHeaders = new HttpHeaders();
        RestTemplate rt = getRestTemplate();
		
		// make GET request
		MappingJacksonHttpMessageConverter converter = new MappingJacksonHttpMessageConverter();
		converter.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_HTML));
		rt.getMessageConverters().add(converter);
		HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
		// A null response type means no body is converted; only a 4xx or 5xx status, which throws,
		// tells the caller the call failed.
		getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, null);
        // Success is always reported as null.
        return null;
    }
    
	public String createCacheKey() {
	    return null;
	}
}
