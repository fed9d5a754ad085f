package catalog.beans;

/**
 * One tax on the cart: its name and its rate in percent.
 */
public class Taxes {

    private String taxName;
    private String taxValue;

    public String getTaxName() {
        return taxName;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    public String getTaxValue() {
        return taxValue;
    }

    public void setTaxValue(String taxValue) {
        this.taxValue = taxValue;
    }
}
