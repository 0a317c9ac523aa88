/*
 * Asks the server whether Android version 1.5.11 is current and returns the reply body as a plain
 * string for RoboSpice to deliver. The URL is the new_api_check_version resource formatted with
 * server_url, with the os and version query appended.
 */
package com.braravia.inti.request;

import android.content.Context;

import com.braravia.inti.R;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.jackson.JacksonFactory;
import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

public class CheckVersionRequest extends GoogleHttpClientSpiceRequest<String> {

    private Context context;

    public CheckVersionRequest(Context context) {
        super(String.class);
        this.context = context;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        // The query is joined to the resource before formatting, so server_url fills the
        // resource's placeholder and the query text passes through the format unchanged.
        String url = String.format(context.getString(R.string.new_api_check_version) + "/check?os=android&version=1.5.11", context.getString(R.string.server_url));

        // A fresh request factory is installed on each load. A non-2xx reply makes execute throw
        // HttpResponseException, which reaches RoboSpice as the failure.
        setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        HttpRequest request = getHttpRequestFactory().buildGetRequest(new GenericUrl(url));
        request.setParser(new JacksonFactory().createJsonObjectParser());
        request.getHeaders().setContentType("application/json");

        try {
            HttpResponse httpResponse = request.execute();
            String responseStr = httpResponse.parseAsString();
            return responseStr;
        } catch (Exception e) {
            throw e;
        }
    }
}
