/*
 * One sidebar link entry read from JSON by Jackson, made of an id, a channel, a URL with an icon
 * and name, a display order and a web flag. Unknown keys are ignored, and missing numeric keys
 * default to 0.
 */
package com.braravia.inti.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SideBar {

    @JsonProperty("id")
    private int id;

    @JsonProperty("channel_id")
    private int channel_id;

    @JsonProperty("url")
    private String url;

    @JsonProperty("url_icon")
    private String url_icon;

    @JsonProperty("url_name")
    private String url_name;

    /**
     * The object stores arrangement_order without sorting anything, so any ordering happens in the
     * code that uses these entries.
     */
    @JsonProperty("arrangement_order")
    private int arrangement_order;

    /**
     * is_web is an int, not a boolean, so callers compare it against numeric values.
     */
    @JsonProperty("is_web")
    private int is_web;

    /**
     * getName and setName read and write the same url_name field as getUrl_name and setUrl_name,
     * so a change through one pair shows in the other.
     */
    public String getName() {
        return url_name;
    }

    public void setName(String name) {
        this.url_name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getArrangement_order() {
        return arrangement_order;
    }

    public void setArrangement_order(int arrangement_order) {
        this.arrangement_order = arrangement_order;
    }

    public String getUrl_icon() {
        return url_icon;
    }

    public void setUrl_icon(String url_icon) {
        this.url_icon = url_icon;
    }

    public String getUrl_name() {
        return url_name;
    }

    public void setUrl_name(String url_name) {
        this.url_name = url_name;
    }

    public int getIs_web() {
        return is_web;
    }

    public void setIs_web(int is_web) {
        this.is_web = is_web;
    }
}
