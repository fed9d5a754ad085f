/*
 * Read-only pair of a result string and a message string.
 */
package com.dortevel.master.bean;

public class Response {

    private String result;

    private String msg;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }


}
