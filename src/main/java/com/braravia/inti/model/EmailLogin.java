package com.braravia.inti.model;

import com.google.gson.annotations.SerializedName;

/**
 * Email sign-in credentials: the body of the email login request, and also what is kept in the
 * preferences for the fingerprint sign-in.
 */
public class EmailLogin {

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    /**
     * No-argument constructor for reflective deserializers.
     */
    public EmailLogin() {
    }

    public EmailLogin(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }
}
