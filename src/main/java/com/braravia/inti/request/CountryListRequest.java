/*
 * Loads the country list as a Country[] with Spring's RestTemplate under RoboSpice. It sends a GET
 * with empty headers to the api_country_list resource formatted with server_url, and Jackson maps
 * the JSON body onto the array. Unlike the course and event requests, it first passes the template
 * to AppUtil.manageRequestTimeOuts.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.braravia.inti.R;
import com.braravia.inti.model.Country;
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

public class CountryListRequest extends SpringAndroidSpiceRequest<Country[]> {

    private static final String STUDY_PREFERENCE = "STUDY_PREFERENCE";
    private Context context;

    public CountryListRequest(Context context) {
        super(Country[].class);
        this.context = context;
    }

    @Override
    public Country[] loadDataFromNetwork() throws Exception {

        String url = String.format( context.getString(R.string.api_country_list), context.getString(R.string.server_url));

        HttpHeaders requestHeaders = new HttpHeaders();
        RestTemplate restTemplate = getRestTemplate();
        MappingJacksonHttpMessageConverter converter = new MappingJacksonHttpMessageConverter();
        // Lets Jackson parse bodies labelled text/html as JSON. The converter is appended to the
        // template's list each time this load runs.
        converter.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_HTML));
        restTemplate.getMessageConverters().add(converter);
        // The entity carries only the empty headers, because this GET has no body.
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        AppUtil.manageRequestTimeOuts(getRestTemplate());
        // A non-2xx status makes exchange throw a Spring client or server error exception, which
        // RoboSpice reports as the failure.
        ResponseEntity<Country[]> response = getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, Country[].class);
        Country[] result = response.getBody();
        return result;
    }

    public String createCacheKey() {
        return null;
    }

}
