/*
 * Holds one event that Jackson reads from JSON: its id, title and link. Any other key in the
 * object is skipped.
 */
package com.braravia.inti.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Event {

    /**
     * The JSON key is id, but the field and getter call it eventId.
     */
    @JsonProperty("id")
    private String eventId;

    @JsonProperty("title")
    private String title;

    @JsonProperty("url_link")
    private String urlLink;

    public String getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlLink() {
        return urlLink;
    }
}
