package com.braravia.inti.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import java.util.List;

/**
 * The user's profile, read from the "user" object of the user detail reply. A local student
 * (international "0") has an IC number, town, school, exam year, uni preference and study
 * preferences; an international one has a passport number and a country.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDetail {

    @JsonProperty("id")
    private String id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("email")
    private String email;

    @JsonProperty("mobile_number")
    private String mobilePhone;

    /**
     * "0" for a local student; any other value is an international one.
     */
    @JsonProperty("international")
    private String international;

    @JsonProperty("ic_number")
    private String ic_number;

    @JsonProperty("passport_number")
    private String passport_number;

    /**
     * The chat restore id; empty until the chat service has made one for this user.
     */
    @JsonProperty("fc_restore_id")
    private String freshchatRestore;

    @JsonProperty("town")
    private String city;

    @JsonProperty("school")
    private String school;

    @JsonProperty("country")
    private String country;

    /**
     * The short code, M or F.
     */
    @JsonProperty("gender")
    private String gender;

    /**
     * The short code, PUB or PRI.
     */
    @JsonProperty("uni_pref")
    private String uniPref;

    @JsonProperty("spm_uec_exam_year")
    private String spmUecExamYear;

    /**
     * The ids of the chosen study preferences.
     */
    @JsonProperty("study_preferences")
    private List<String> studyPreferences;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getInternational() {
        return international;
    }

    public String getIc_number() {
        return ic_number;
    }

    public String getPassport_number() {
        return passport_number;
    }

    public String getFreshchatRestore() {
        return freshchatRestore;
    }

    public String getCity() {
        return city;
    }

    public String getSchool() {
        return school;
    }

    public String getCountry() {
        return country;
    }

    public String getGender() {
        return gender;
    }

    public String getUniPref() {
        return uniPref;
    }

    public String getSpmUecExamYear() {
        return spmUecExamYear;
    }

    public List<String> getStudyPreferences() {
        return studyPreferences;
    }
}
