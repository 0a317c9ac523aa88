package com.braravia.inti.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One slide of the feed header: an image that opens url in the web view.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeaturedHighlight {

    @JsonProperty("id")
    private String id;

    @JsonProperty("title")
    private String title;

    @JsonProperty("image_url")
    private String imageURL;

    @JsonProperty("url")
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getUrl() {
        return url;
    }
}
