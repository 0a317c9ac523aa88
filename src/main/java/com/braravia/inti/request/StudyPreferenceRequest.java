/*
 * Fetches the study-preference choices: loadDataFromNetwork formats the endpoint from server_url,
 * accepts JSON sent as text/html, runs AppUtil.manageRequestTimeOuts on the template and performs
 * a GET with no custom headers, returning the StudyPreference array.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.braravia.inti.R;
import com.braravia.inti.model.StudyPreference;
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
public class StudyPreferenceRequest extends SpringAndroidSpiceRequest<StudyPreference[]>  {
                              
	/**
	 * Held at null, so createCacheKey returns null just like the sibling requests.
	 */
	private static final String STUDY_PREFERENCE = null;
	/**
	 * Used only to read string resources.
	 */
	private Context context;

	public StudyPreferenceRequest(Context context) {
		    super(StudyPreference[].class);
		    this.context = context;
	}
	
	@Override
    public StudyPreference[] loadDataFromNetwork() throws Exception {
        // No user token is included; the template takes only server_url.
        String url = String.format(context.getString(R.string.api_study_preference), context.getString(R.string.server_url));
        HttpHeaders requestHeaders = new HttpHeaders();

        RestTemplate rt = getRestTemplate();
		MappingJacksonHttpMessageConverter converter = new MappingJacksonHttpMessageConverter();
		converter.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_HTML));
		rt.getMessageConverters().add(converter);
		HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
		// Placed before exchange so the template's timeout handling applies to this GET.
		AppUtil.manageRequestTimeOuts(getRestTemplate());
		ResponseEntity<StudyPreference[]> response = getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, StudyPreference[].class);
		// Null when the body is empty; a 4xx or 5xx status throws from exchange.
		StudyPreference[] table = response.getBody();
		return table;
	}
	
	public String createCacheKey() {
	    return  STUDY_PREFERENCE;
	}	
}
