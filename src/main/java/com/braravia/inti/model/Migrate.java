package com.braravia.inti.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the migrate request, which gives an IC or passport account an email and a password.
 */
public class Migrate {

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    @SerializedName("password_confirmation")
    private String confirm;

    public Migrate(String email, String password, String confirm) {
        this.email = email;
        this.password = password;
        this.confirm = confirm;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirm() {
        return confirm;
    }
}
