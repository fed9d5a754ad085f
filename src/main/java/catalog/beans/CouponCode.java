package catalog.beans;

/**
 * A promo code's value: a percentage of the cart when is_percent is "1", else a fixed amount.
 */
public class CouponCode {

    private String is_percent;
    private String amount;

    public String getIs_percent() {
        return is_percent;
    }

    public String getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "CouponCode{" +
                "is_percent='" + is_percent + '\'' +
                ", amount='" + amount + '\'' +
                '}';
    }
}
