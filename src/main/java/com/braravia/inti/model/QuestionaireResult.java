package com.braravia.inti.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import java.util.List;

/**
 * The outcome of a finished questionnaire: three descriptions, the suggested career and the
 * courses that lead to it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionaireResult {

    @JsonProperty("description_1")
    private String description1;

    @JsonProperty("description_2")
    private String description2;

    @JsonProperty("description_3")
    private String description3;

    @JsonProperty("career_name")
    private String careerName;

    /**
     * Typed with its element class so that Jackson builds QuestionaireCourse items.
     */
    @JsonProperty("courses")
    private List<QuestionaireCourse> courses;

    public String getDescription1() {
        return description1;
    }

    public String getDescription2() {
        return description2;
    }

    public String getDescription3() {
        return description3;
    }

    public String getCareerName() {
        return careerName;
    }

    public List<QuestionaireCourse> getCourses() {
        return courses;
    }
}
