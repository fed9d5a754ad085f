/*
 * Mutable response that pairs a Data payload with a Response status. The SerializedName
 * annotations bind the fields to the JSON keys "data" and "response" for Gson.
 */
package com.dortevel.master.bean;

import com.google.gson.annotations.SerializedName;

public class ReferralResponse {
    @SerializedName("data")
    Data data;

    @SerializedName("response")
    Response response;


    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }




}
