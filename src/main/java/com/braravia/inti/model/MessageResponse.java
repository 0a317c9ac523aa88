package com.braravia.inti.model;

import com.google.gson.annotations.SerializedName;

/**
 * A success reply that carries only a text to show.
 */
public class MessageResponse {

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
