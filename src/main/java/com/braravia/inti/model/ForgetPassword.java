/*
 * Carries the single email that Gson writes under the key email.
 */
package com.braravia.inti.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the forgot password request.
 */
public class ForgetPassword {

    @SerializedName("email")
    private String email;

    public ForgetPassword(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
