package com.braravia.inti.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A course field with its courses. Jackson reads it from the server; Gson also writes and reads it
 * by field name when it is handed to the sub-category screen, so it stays a plain field holder.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Course {

    @JsonProperty("id")
    private String id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("course_items")
    private CourseItem[] courseItems;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CourseItem[] getCourseItems() {
        return courseItems;
    }
}
