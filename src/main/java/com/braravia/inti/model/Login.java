package com.braravia.inti.model;

/**
 * The number an IC or passport login sends. The passport login keeps its number here as well.
 */
public class Login {

    private String icNo;

    public Login(String icNo) {
        this.icNo = icNo;
    }

    public String getIcNo() {
        return icNo;
    }
}
