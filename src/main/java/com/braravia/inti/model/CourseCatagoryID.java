/*
 * Jackson maps the JSON field course_categories_id into this single string. Any other fields in
 * the payload are skipped instead of failing the parse.
 */
package com.braravia.inti.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseCatagoryID {

    @JsonProperty("course_categories_id")
    private String course_categories_id;

    public String getCourse_categories_id() {
        return course_categories_id;
    }

    public void setCourse_categories_id(String course_categories_id) {
        this.course_categories_id = course_categories_id;
    }
}
