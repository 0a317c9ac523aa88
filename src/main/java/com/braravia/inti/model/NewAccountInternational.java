package com.braravia.inti.model;

/**
 * The passport sign-up form as typed. CreateNewAccountInternationalRequest builds the request body
 * from it by hand.
 */
public class NewAccountInternational {

    private String firstName;
    private String passportNo;
    private String email;
    private String mobile_number;
    private String countryName;
    /**
     * 999 is the "Select Your Country" placeholder of the spinner.
     */
    private int countryID;
    /**
     * The passport form has no password field, so this stays null and the request leaves it out.
     */
    private String password;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getPassportNo() {
        return passportNo;
    }

    public void setPassportNo(String passportNo) {
        this.passportNo = passportNo;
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

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getCountryID() {
        return countryID;
    }

    public void setCountryID(int countryID) {
        this.countryID = countryID;
    }

    public String getPassword() {
        return password;
    }
}
