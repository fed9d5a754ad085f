/*
 * Read-only pair of a feedback phone string and a feedback email string.
 */
package com.dortevel.master.bean;

public class FeedbackDetails {

    private String feedback_phone,feedback_email;

    public String getFeedbackEmail() {
        return feedback_email;
    }

    public String getFeedbackPhone() {
        return feedback_phone;
    }
}
