/*
 * A read-only holder: the three string fields have getters but no setters or constructor.
 */
package com.dortevel.master.bean;

/**
 * One referred user.
 */
public class Referral {

    private String name, email, enroll_date;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getEnrollDate() {
        return enroll_date;
    }
}
