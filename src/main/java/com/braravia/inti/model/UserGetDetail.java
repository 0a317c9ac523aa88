package com.braravia.inti.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Wrapper for a response whose payload sits under the "user" key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserGetDetail {

    @JsonProperty("user")
    private UserDetail userDetail;

    /**
     * Despite its name, this returns the nested "user" object, not an id.
     */
    public UserDetail getId() {
        return userDetail;
    }

    public void setId(UserDetail userDetail) {
        this.userDetail = userDetail;
    }
}
