/*
 * Collects the Malaysian sign-up fields through setters, so that a request builder can read them
 * back through getters. It has no JSON annotations and no serializer rules of its own. toString
 * gives a single line for logging. Every field starts as null, and nothing checks the values when
 * they are set.
 */
package com.braravia.inti.model;

import java.util.Arrays;

/**
 * The Malaysian sign-up form as typed. CreateNewAccountRequest builds the request body from it by
 * hand, so it carries no JSON names.
 */
public class NewAccount {

    private String firstName;
    /**
     * toString leaves this out as well as the two passwords, so the IC number never appears in the
     * log line.
     */
    private String icNo;
    private String email;
    private String mobile_number;
    private String school;
    private String town;
    /**
     * toString prints neither this nor confirm.
     */
    private String password;
    /**
     * This is a separate field from password, so the two typed values can be compared before
     * anything is built from them.
     */
    private String confirm;
    private String gender;
    private String spmUecYear;
    private String uniPref;
    /**
     * Ids of the chosen study preferences; null when none could be chosen.
     */
    private String[] studyPreference;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * The form has a single name field, its first name, so this is the same value.
     */
    public String getName() {
        // Returns null until setFirstName has been called.
        return firstName;
    }

    public String getIcNo() {
        return icNo;
    }

    public void setIcNo(String icNo) {
        this.icNo = icNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSpmUecYear() {
        return spmUecYear;
    }

    public void setSpmUecYear(String spmUecYear) {
        this.spmUecYear = spmUecYear;
    }

    public String getUniPref() {
        return uniPref;
    }

    public void setUniPref(String uniPref) {
        this.uniPref = uniPref;
    }

    /**
     * Returns the stored array itself, not a copy, so a change to its elements also changes this
     * object.
     */
    public String[] getStudyPreference() {
        return studyPreference;
    }

    /**
     * Keeps the caller's array without copying it.
     */
    public void setStudyPreference(String[] studyPreference) {
        this.studyPreference = studyPreference;
    }

    /**
     * For the log: every field but the two passwords.
     */
    @Override
    public String toString() {
        // An unset text field prints inside its quotes as the word null, for example
        // school='null'. Arrays.toString prints the ids, for example [3, 7], or null when there is
        // no array, whereas plain concatenation would print only the array type and hash.
        return "NewAccount{" +
                "firstName='" + firstName + '\'' +
                ", email='" + email + '\'' +
                ", mobile_number='" + mobile_number + '\'' +
                ", school='" + school + '\'' +
                ", town='" + town + '\'' +
                ", gender='" + gender + '\'' +
                ", spmUecYear='" + spmUecYear + '\'' +
                ", uniPref='" + uniPref + '\'' +
                ", studyPreference=" + Arrays.toString(studyPreference) +
                '}';
    }
}
