/*
 * Fetches the result of a completed questionnaire from a link the caller provides:
 * loadDataFromNetwork wraps the link in a URI, lets Jackson read JSON sent as text/html, performs
 * a GET with no custom headers and returns one QuestionaireResult.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.braravia.inti.model.QuestionaireResult;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.net.URI;
import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@SuppressWarnings("rawtypes")
public class QuestionaireResultRequest extends SpringAndroidSpiceRequest<QuestionaireResult>{
		
	private Context context;
	/**
	 * Must be an absolute, already-encoded URI; a malformed one makes URI.create throw
	 * IllegalArgumentException before any request is sent.
	 */
	private String questionLink;

	public QuestionaireResultRequest(Context context,String questionLink) {
		super(QuestionaireResult.class);
		this.context = context;
		this.questionLink = questionLink;
	}
	
	@Override
	public QuestionaireResult loadDataFromNetwork() throws Exception {

		// The link is used as given: a URI is neither read as a format nor encoded again, so its
		// percent-encoded characters reach the server unchanged.
		URI url = URI.create(questionLink);
		HttpHeaders requestHeaders = new HttpHeaders();
		RestTemplate rt = getRestTemplate();
		MappingJacksonHttpMessageConverter converter = new MappingJacksonHttpMessageConverter();
		converter.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_HTML));
		rt.getMessageConverters().add(converter);
		HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

		// The reply maps to a single object rather than an array; a 4xx or 5xx status throws.
		ResponseEntity<QuestionaireResult> response = getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, QuestionaireResult.class);
		QuestionaireResult table = response.getBody();
		// Null when the reply body is empty.
		return table;
	}
	
	/**
	 * Always null, so no cache key.
	 */
	public String createCacheKey() {
	    return null;
	}

}
