package com.dortevel.master.bean;

/**
 * CCAvenue merchant details sent with the launch data.
 */
public class CCAvenueDetails {

    private String merchant_access_code, merchant_id;

    public String getMerchantAccessCode() {
        return merchant_access_code;
    }

    public String getMerchantId() {
        return merchant_id;
    }
}
