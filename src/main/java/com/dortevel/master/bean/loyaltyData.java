/*
 * Holds the totals as strings, not numbers, next to the list of Referral entries, and has getters
 * only.
 */
package com.dortevel.master.bean;

import java.util.List;

/**
 * Referral totals and the referred users.
 */
public class loyaltyData {

    private String total_app_share, loyalty_points;

    private List<Referral> referrals;

    public String getTotalAppShare() {
        return total_app_share;
    }

    public String getLoyaltyPoints() {
        return loyalty_points;
    }

    public List<Referral> getReferrals() {
        return referrals;
    }
}
