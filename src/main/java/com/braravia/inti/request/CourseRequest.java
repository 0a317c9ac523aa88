/*
 * Fetches the course list as a Course[] with RestTemplate under RoboSpice. It sends a GET with
 * empty headers to the api_course resource formatted with server_url, and Jackson maps the JSON
 * body onto the array. The steps match the country request except for its timeout call.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.braravia.inti.R;
import com.braravia.inti.model.Course;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class CourseRequest extends SpringAndroidSpiceRequest<Course[]> {

    private Context context;

    public CourseRequest(Context context) {
        super(Course[].class);
        this.context = context;
    }

    @Override
    public Course[] loadDataFromNetwork() throws Exception {

        String url = String.format( context.getString(R.string.api_course), context.getString(R.string.server_url));

        HttpHeaders requestHeaders = new HttpHeaders();
        RestTemplate restTemplate = getRestTemplate();
        MappingJacksonHttpMessageConverter converter = new MappingJacksonHttpMessageConverter();
        // Accepts JSON served as text/html. Another such converter is added to the template on
        // every load.
        converter.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_HTML));
        restTemplate.getMessageConverters().add(converter);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        // Any non-2xx status throws out of exchange, so RoboSpice reports a failure instead of a
        // result.
        ResponseEntity<Course[]> response = getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, Course[].class);
        Course[] result = response.getBody();
        return result;
    }

    public String createCacheKey() {
        return null;
    }

}
