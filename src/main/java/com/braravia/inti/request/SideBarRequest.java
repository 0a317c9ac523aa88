/*
 * Loads the side-bar entries for the logged-in user: loadDataFromNetwork builds the endpoint from
 * server_url and the cached user token, accepts JSON sent as text/html, applies AppUtil's timeout
 * handling to the template and sends a GET with no custom headers, returning the SideBar array.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.braravia.inti.R;
import com.braravia.inti.model.SideBar;
import com.braravia.inti.util.AppUtil;
import com.braravia.inti.util.LocalCacheManager;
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
public class SideBarRequest extends SpringAndroidSpiceRequest<SideBar[]>{
	
	private Context context;

	public SideBarRequest(Context context) {
		super(SideBar[].class);
		this.context = context;
	}
	
	@Override
	public SideBar[] loadDataFromNetwork() throws Exception {
		// The token is looked up in LocalCacheManager at run time and placed after server_url in
		// the api_side_bar template.
		String url = String.format(context.getString(R.string.api_side_bar), context.getString(R.string.server_url),LocalCacheManager.getUser(context).getToken());
		HttpHeaders requestHeaders = new HttpHeaders();

		RestTemplate rt = getRestTemplate();
		MappingJacksonHttpMessageConverter converter = new MappingJacksonHttpMessageConverter();
		converter.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_HTML));
		rt.getMessageConverters().add(converter);
		HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
		// Must come before exchange so whatever manageRequestTimeOuts sets on the template governs
		// this call.
		AppUtil.manageRequestTimeOuts(getRestTemplate());
		ResponseEntity<SideBar[]> response = getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, SideBar[].class);
		// Null for an empty body; 4xx and 5xx statuses throw earlier.
		SideBar[] table = response.getBody();
		return table;
	}
	
	public String createCacheKey() {
	    return null;
	}
	
}
