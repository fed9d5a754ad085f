/*
 * Mutable holder for a single loyaltyData value, with one getter and one setter.
 */
package com.dortevel.master.bean;

public class Data {

    private loyaltyData loyaltyData;

    public loyaltyData getLoyaltyData() {
        return loyaltyData;
    }

    public void setLoyaltyData(loyaltyData loyaltyData) {
        this.loyaltyData = loyaltyData;
    }

}
