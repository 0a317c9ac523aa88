package com.braravia.inti.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One photo of a Feed, read from its "photos" array.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedImage {

    @JsonProperty("url_link")
    private String urlLink;

    public String getUrlLink() {
        return urlLink;
    }
}
