/*
 * Holds the course_text string from a questionnaire JSON entry, which Jackson maps into courseText
 * while skipping any unknown keys.
 */
package com.braravia.inti.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionaireCourse {
    @JsonProperty("course_text")
    private String courseText;

    public String getCourseText() {
        return courseText;
    }

    public void setCourseText(String courseText) {
        this.courseText = courseText;
    }
}
