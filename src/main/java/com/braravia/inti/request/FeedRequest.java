/*
 * Loads one page of the feed for a given token: loadDataFromNetwork formats the endpoint from
 * server_url, page and token, accepts JSON sent as text/html, performs a GET with no custom
 * headers and returns the Feed array.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.braravia.inti.R;
import com.braravia.inti.model.Feed;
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
public class FeedRequest extends SpringAndroidSpiceRequest<Feed[]>{
	
	private Context context;
	/**
	 * Page number and token are placed into the URL exactly as given.
	 */
	private int page;
	private String token;

	public FeedRequest(Context context, int page, String token) {
		super(Feed[].class);
		this.context = context;
		this.page = page;
		this.token = token;
	}
	
	@Override
	public Feed[] loadDataFromNetwork() throws Exception {
		// Arguments fill the api_feed template in this order: server_url, page, token; for page 2
		// the second placeholder receives 2.
		String url = String.format(context.getString(R.string.api_feed), context.getString(R.string.server_url),page,token);
		HttpHeaders requestHeaders = new HttpHeaders();

		RestTemplate rt = getRestTemplate();
		MappingJacksonHttpMessageConverter converter = new MappingJacksonHttpMessageConverter();
		converter.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_HTML));
		rt.getMessageConverters().add(converter);
		HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

		ResponseEntity<Feed[]> response = getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, Feed[].class);
		// Null for an empty body; a 4xx or 5xx status throws inside exchange instead.
		Feed[] table = response.getBody();
		return table;
	}
	
	/**
	 * Always null, so no cache key is supplied.
	 */
	public String createCacheKey() {
	    return null;
	}
	
}
