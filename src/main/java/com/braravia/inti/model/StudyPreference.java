package com.braravia.inti.model;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One study preference option. The id is kept as a string, like the ids the profile lists.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StudyPreference {

    @JsonProperty("id")
    private String id;

    @JsonProperty("name")
    private String name;

    /**
     * Whether the user ticked this option. Set on the device only: never read from or written
     * to JSON.
     */
    @JsonIgnore
    private transient boolean checked;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @JsonIgnore
    public boolean isChecked() {
        return checked;
    }
}
