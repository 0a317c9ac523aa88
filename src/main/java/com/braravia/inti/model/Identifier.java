/*
 * Carries one identifier string. Gson reads and writes it under the JSON key identifier, while the
 * Jackson annotation only makes Jackson skip unknown keys.
 */
package com.braravia.inti.model;

import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Identifier {

    /**
     * The field's capitalised name does not matter to Gson, because SerializedName fixes the key
     * as identifier.
     */
    @SerializedName("identifier")
    private String Identifier;

    public Identifier() {
    }

    public Identifier(String identifier) {
        Identifier = identifier;
    }

    public String getIdentifier() {
        return Identifier;
    }

    public void setIdentifier(String identifier) {
        Identifier = identifier;
    }
}
