package com.braravia.inti.model;

import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import java.util.List;

/**
 * The signed-in user as the login replies give it. Gson reads it from the OkHttp replies and keeps
 * it in the preferences; Jackson reads it from the Facebook check. A null token means the server
 * knows no account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

    @SerializedName("token")
    @JsonProperty("token")
    private String token;

    @SerializedName("email")
    @JsonProperty("email")
    private String email;

    /**
     * The IC or passport number an IC or passport login was made with.
     */
    @SerializedName("ic")
    @JsonProperty("ic")
    private String ic;

    /**
     * Typed with its element class so that Gson builds CourseCatagoryID items.
     */
    @SerializedName("course_categories_id")
    @JsonProperty("course_categories_id")
    private List<CourseCatagoryID> course_categories_id;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public List<CourseCatagoryID> getCourse_categories_id() {
        return course_categories_id;
    }
}
