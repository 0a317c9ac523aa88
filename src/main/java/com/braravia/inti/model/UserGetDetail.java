/*
 * Unwraps a JSON response by mapping its nested user object into a UserDetail and ignoring the
 * other top-level keys.
 */
package com.braravia.inti.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserGetDetail {

    /**
     * If the response has no user key, userDetail stays null.
     */
    @JsonProperty("user")
    private UserDetail userDetail;

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }
}
