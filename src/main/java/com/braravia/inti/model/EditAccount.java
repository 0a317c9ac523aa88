package com.braravia.inti.model;

/**
 * The edit profile form as typed. EditAccountRequest builds the request body from it by hand.
 * A local student fills town, school, exam year, uni preference and study preferences; an
 * international one fills the country instead.
 */
public class EditAccount {

    private String firstName;
    private String email;
    private String mobileNo;
    private String town;
    private String school;
    private String gender;
    private String spmUecYear;
    private String uniPref;
    /**
     * Null for a local student means no country is sent.
     */
    private String country;
    private int countryID;
    private String[] studyPreference;
    /**
     * The form has no IC field, so this stays null and the request leaves it out.
     */
    private String icNo;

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
        return firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getCountryID() {
        return countryID;
    }

    public void setCountryID(int countryID) {
        this.countryID = countryID;
    }

    public String[] getStudyPreference() {
        return studyPreference;
    }

    public void setStudyPreference(String[] studyPreference) {
        this.studyPreference = studyPreference;
    }

    public String getIcNo() {
        return icNo;
    }
}
