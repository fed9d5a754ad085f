/*
 * Holds cart totals: a total amount and a coupon amount as floats, plus tax names, tax percentages
 * and tax amounts as arrays. The setters store the array references they are given and the getters
 * return those same references, so a caller changing an array changes what this object reports.
 */
package catalog.beans;

public class CartTotalAmountWithTaxes {

    private String[] taxPercentage;

    private float totalAmount;

    private float couponCodeAmount;

    public String[] getTaxPercentage() {
        return taxPercentage;
    }

    public void setTaxPercentage(String[] taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    public String[] getTaxName() {
        return taxName;
    }

    public void setTaxName(String[] taxName) {
        this.taxName = taxName;
    }

    private String[] taxName;

    public float getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }

    public float getCouponCodeAmount() {
        return couponCodeAmount;
    }

    public void setCouponCodeAmount(float couponCodeAmount) {
        this.couponCodeAmount = couponCodeAmount;
    }

    /**
     * Like the other arrays here, this one is kept by reference, so later changes to the caller's
     * array show through this object.
     */
    private float allTax[];

    public float[] getAllTax() {
        return allTax;
    }

    public void setAllTax(float[] allTax) {
        this.allTax = allTax;
    }
}
