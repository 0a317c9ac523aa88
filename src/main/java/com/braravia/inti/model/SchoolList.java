/*
 * Jackson-mapped holder whose single string binds through its getter and setter to the JSON key
 * schoolList.
 */
package com.braravia.inti.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SchoolList {

    private String schoolList;

    public String getSchoolList() {
        return schoolList;
    }

    public void setSchoolList(String schoolList) {
        this.schoolList = schoolList;
    }
}
