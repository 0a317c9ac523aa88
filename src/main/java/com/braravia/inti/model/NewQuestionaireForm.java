package com.braravia.inti.model;

/**
 * The questionnaire registration as typed. Its values travel in the query string of the create
 * form request.
 */
public class NewQuestionaireForm {

    private String name;
    private String email;
    private String mobile;
    private String preference;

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPreference() {
        return preference;
    }

    public void setPreference(String preference) {
        this.preference = preference;
    }
}
