/*
 * Holds the text of one answer option, which Jackson reads from the option key; any other key is
 * ignored.
 */
package com.braravia.inti.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionaireOption {

    @JsonProperty("option")
    private String option;

    public String getOption() {
        return option;
    }
}
