/*
 * Wraps a Facebook access token for a login request body. Gson writes the field under the name
 * facebook_access_token. The no-argument constructor lets a deserializer create the object before
 * setting the field.
 */
package com.braravia.inti.model;

import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookLogin {

    @SerializedName("facebook_access_token")
    private String facebook_access_token;

    public FacebookLogin() {
    }

    public FacebookLogin(String facebook_access_token) {
        this.facebook_access_token = facebook_access_token;
    }

    public String getFacebook_access_token() {
        return facebook_access_token;
    }

    public void setFacebook_access_token(String facebook_access_token) {
        this.facebook_access_token = facebook_access_token;
    }
}
