/*
 * Downloads the list of school names: loadDataFromNetwork formats the endpoint from server_url,
 * accepts JSON sent as text/html, performs a GET with no custom headers and returns the reply
 * decoded as a String array.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.braravia.inti.R;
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
public class SchoolListRequest extends SpringAndroidSpiceRequest<String[]>{

    private Context context;

    public SchoolListRequest(Context context) {
    super(String[].class);
    this.context = context;
    }
    
    @Override
    public String[] loadDataFromNetwork() throws Exception {
	    // The api_school_list template takes server_url as its only argument.
	    String url = String.format(context.getString(R.string.api_school_list), context.getString(R.string.server_url));
	    HttpHeaders requestHeaders = new HttpHeaders();
	
	    RestTemplate rt = getRestTemplate();
	    MappingJacksonHttpMessageConverter converter = new MappingJacksonHttpMessageConverter();
	    // Adding text/html lets Jackson decode a JSON reply labelled HTML into the array.
	    converter.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_HTML));
	    rt.getMessageConverters().add(converter);
	    HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
	
	    ResponseEntity<String[]> response = getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, String[].class);
	    String[] table = response.getBody();
	    // Null for an empty body; 4xx and 5xx statuses throw inside exchange.
	    return table;
    }
    
    /**
     * Returns null, so no cache key is provided.
     */
    public String createCacheKey() {
        return null;
    }
    
}
