package com.braravia.inti.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import java.util.List;

/**
 * One question with the options that answer it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Questionaire {

    @JsonProperty("question")
    private String question;

    /**
     * Typed with its element class so that Jackson builds QuestionaireOption items.
     */
    @JsonProperty("option")
    private List<QuestionaireOption> option;

    public String getQuestion() {
        return question;
    }

    public List<QuestionaireOption> getOption() {
        return option;
    }
}
