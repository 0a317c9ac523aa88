/*
 * One feed post as Jackson reads it from JSON. Unknown keys are ignored, and keys that are absent
 * leave their fields at the Java default. Timestamps stay as unparsed strings, so any date
 * handling happens in the caller.
 */
package com.braravia.inti.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Feed {
    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String title;
    /**
     * The JSON key description is stored in the field content, so getContent returns the post's
     * description text.
     */
    @JsonProperty("description")
    private String content;
    /**
     * Jackson copies created_at, updated_at and posted_at as raw strings without checking their
     * format.
     */
    @JsonProperty("created_at")
    private String createdAt;
    @JsonProperty("updated_at")
    private String updatedAt;
    @JsonProperty("posted_at")
    private String postedAt;
    /**
     * main_url_link and alt_url_link are kept as two separate strings, and neither is a fallback
     * for the other.
     */
    @JsonProperty("main_url_link")
    private String urlLink;
    @JsonProperty("alt_url_link")
    private String altUrlLink;
    /**
     * Because this is a primitive int, a missing feedtype_id reads as 0 rather than null.
     */
    @JsonProperty("feedtype_id")
    private int feedTypeId;
    @JsonProperty("poster_id")
    private String posterId;
    /**
     * If photos is absent from the JSON, this array stays null instead of becoming empty, so
     * callers must check for null before iterating.
     */
    @JsonProperty("photos")
    private FeedImage[] photos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getPostedAt() {
        return postedAt;
    }

    public void setPostedAt(String postedAt) {
        this.postedAt = postedAt;
    }

    public String getUrlLink() {
        return urlLink;
    }

    public void setUrlLink(String urlLink) {
        this.urlLink = urlLink;
    }

    public String getAltUrlLink() {
        return altUrlLink;
    }

    public void setAltUrlLink(String altUrlLink) {
        this.altUrlLink = altUrlLink;
    }

    public int getFeedTypeId() {
        return feedTypeId;
    }

    public void setFeedTypeId(int feedTypeId) {
        this.feedTypeId = feedTypeId;
    }

    public String getPosterId() {
        return posterId;
    }

    public void setPosterId(String posterId) {
        this.posterId = posterId;
    }

    public FeedImage[] getPhotos() {
        return photos;
    }

    public void setPhotos(FeedImage[] photos) {
        this.photos = photos;
    }
}
