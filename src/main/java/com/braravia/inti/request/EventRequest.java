/*
 * Fetches events as an Event[] with RestTemplate under RoboSpice. It sends a GET with empty
 * headers to the api_events resource formatted with server_url, and Jackson maps the JSON body
 * onto the array. The steps match the course request.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.braravia.inti.R;
import com.braravia.inti.model.Event;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class EventRequest extends SpringAndroidSpiceRequest<Event[]> {

    private Context context;

    public EventRequest(Context context) {
        super(Event[].class);
        this.context = context;
    }

    @Override
    public Event[] loadDataFromNetwork() throws Exception {

        String url = String.format( context.getString(R.string.api_events), context.getString(R.string.server_url));

        HttpHeaders requestHeaders = new HttpHeaders();

        RestTemplate restTemplate = getRestTemplate();
        MappingJacksonHttpMessageConverter converter = new MappingJacksonHttpMessageConverter();
        // Accepts JSON labelled text/html. Each load appends one more such converter to the
        // template.
        converter.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_HTML));
        restTemplate.getMessageConverters().add(converter);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        // A non-2xx status throws from exchange, and RoboSpice reports that as the failure.
        ResponseEntity<Event[]> response = getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, Event[].class);
        Event[] result = response.getBody();
        return result;
    }

    public String createCacheKey() {
        return null;
    }

}
