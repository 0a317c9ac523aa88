/*
 * Jackson result of a registration call with two boolean flags, message and is_refer_friend.
 * Either flag is false when its key is missing.
 */
package com.braravia.inti.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Register {


    @JsonProperty("message")
    private boolean message;

    @JsonProperty("is_refer_friend")
    private boolean is_refer_friend;

    /**
     * The getter name does not follow bean naming, so the field-level JsonProperty is what binds
     * is_refer_friend.
     */
    public boolean is_refer_friend() {
        return is_refer_friend;
    }

    public void setIs_refer_friend(boolean is_refer_friend) {
        this.is_refer_friend = is_refer_friend;
    }

    public boolean isMessage() {
        return message;
    }

    public void setMessage(boolean message) {
        this.message = message;
    }


}
