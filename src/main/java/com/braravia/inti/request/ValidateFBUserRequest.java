/*
 * Runs a RoboSpice network request that POSTs a token to a server endpoint and turns the JSON
 * reply into a User. The URL comes from two string resources: the endpoint pattern is filled with
 * the server URL and then the token. Before the exchange, the RestTemplate gets a Jackson
 * converter that accepts text/html, and AppUtil sets its timeouts.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.braravia.inti.R;
import com.braravia.inti.model.User;
import com.braravia.inti.util.AppUtil;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Collections;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class ValidateFBUserRequest extends SpringAndroidSpiceRequest<User> {

	private Context context;
    private String token;

    public ValidateFBUserRequest(Context context, String token) {
        // Passing User.class tells RoboSpice the type of result this request produces.
        super(User.class);
        this.context = context;
        this.token = token;
    }

    @Override
    public User loadDataFromNetwork() throws Exception {
        // formatted url
        String url = String.format(context.getString(R.string.api_validate_fb_user),
                context.getString(R.string.server_url), token);
        HttpHeaders params = new HttpHeaders();
        // add the MappingJacksonHttpMessageConverter to the RestTemplate
        RestTemplate restTemplate = getRestTemplate();
        MappingJacksonHttpMessageConverter jsonConverter = new MappingJacksonHttpMessageConverter();
        // Registering the converter for text/html lets a JSON body served with that content type
        // still be mapped to User.
        List<MediaType> mediaTypeList = Collections.singletonList(MediaType.TEXT_HTML);
        jsonConverter.setSupportedMediaTypes(mediaTypeList);
        // The converter is appended, so it is tried after any converters already in the template's
        // list.
        restTemplate.getMessageConverters().add(jsonConverter);
        // The entity carries only empty headers, so the POST has no body and the token travels in
        // the URL.
        HttpEntity<?> request = new HttpEntity<Object>(params);
        // setup request time outs
        RestTemplate template = getRestTemplate();
        AppUtil.manageRequestTimeOuts(template);
        return getRestTemplate().exchange(url, HttpMethod.POST, request, User.class).getBody();
    }
    
    public String createCacheKey() {
        return null;
    }
}
