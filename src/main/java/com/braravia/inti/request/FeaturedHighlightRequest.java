/*
 * Fetches featured highlights: when the spice service runs loadDataFromNetwork, it fills the
 * endpoint template, lets Jackson read text/html bodies, sends a GET with no custom headers
 * through the service's RestTemplate and returns the decoded FeaturedHighlight array.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.braravia.inti.R;
import com.braravia.inti.model.FeaturedHighlight;
import com.braravia.inti.util.AppUtil;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@SuppressWarnings("rawtypes")
public class FeaturedHighlightRequest extends SpringAndroidSpiceRequest<FeaturedHighlight[]>{
	
	private Context context;

	public FeaturedHighlightRequest(Context context) {
		super(FeaturedHighlight[].class);
		this.context = context;
	}
	
	@Override
	public FeaturedHighlight[] loadDataFromNetwork() throws Exception {
		// The api_featured_highlight template takes server_url as its only argument.
		String url = String.format(context.getString(R.string.api_featured_highlight), context.getString(R.string.server_url));
		HttpHeaders requestHeaders = new HttpHeaders();

		RestTemplate rt = getRestTemplate();
		MappingJacksonHttpMessageConverter converter = new MappingJacksonHttpMessageConverter();
		// Lets a JSON body labelled text/html still decode into the array.
		converter.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_HTML));
		rt.getMessageConverters().add(converter);
		HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
		// Runs AppUtil.manageRequestTimeOuts on the template first, so whatever it sets covers
		// this GET.
		AppUtil.manageRequestTimeOuts(getRestTemplate());
		ResponseEntity<FeaturedHighlight[]> response = getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, FeaturedHighlight[].class);
		// A 4xx or 5xx status makes exchange throw before this line; an empty body yields null
		// here.
		FeaturedHighlight[] table = response.getBody();
		return table;
	}
	
	public String createCacheKey() {
	    return null;
	}
	
}
