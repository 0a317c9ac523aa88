/*
 * Holds the international sign-up fields as the setters fill them. Gson turns the object into the
 * request body, and each field goes out under its SerializedName key. Some fields have only a
 * setter: the flag, the profile image and the Facebook token. They still reach the JSON, because
 * Gson reads fields by reflection rather than through getters.
 */
package com.braravia.inti.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the international sign-up request, written with Gson. Null fields are left out of the
 * JSON. The confirmation is only checked on the device and is never sent.
 */
public class InternationalAccount {

    /**
     * Gson writes this key as a capitalised Name, unlike every other key here, so keep that
     * spelling if the field is renamed.
     */
    @SerializedName("Name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    /**
     * The transient modifier makes Gson skip this field both ways, which is how the confirmation
     * stays out of the body.
     */
    private transient String confirm;

    @SerializedName("mobile_number")
    private String mobile_number;

    @SerializedName("country")
    private String country;

    /**
     * This is a primitive int, so unlike the String fields it is never dropped as null. When it is
     * unset it goes out as 0.
     */
    @SerializedName("country_id")
    private int country_id;

    /**
     * An int flag, 1 for an international account.
     */
    @SerializedName("is_international")
    private int is_international;

    /**
     * This stays null unless setProfile_image is called, and then the profile_image key is missing
     * from the body.
     */
    @SerializedName("profile_image")
    private String profile_image;

    /**
     * The short code (M/F), not the label shown on screen.
     */
    @SerializedName("gender")
    private String gender;

    /**
     * This stays null unless the setter is called, and then the key is missing from the body.
     */
    @SerializedName("facebook_access_token")
    private String facebook_access_token;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConfirm() {
        return confirm;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Returns 0 when no country id was set.
     */
    public int getCountry_id() {
        return country_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public void setIs_international(int is_international) {
        this.is_international = is_international;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setFacebook_access_token(String facebook_access_token) {
        this.facebook_access_token = facebook_access_token;
    }
}
