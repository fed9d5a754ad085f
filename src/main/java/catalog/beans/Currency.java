package catalog.beans;

/**
 * The store's currency: its ISO code and whether the symbol stands left (1) of the amount.
 */
public class Currency {

    private String code;
    private int is_left;

    public String getCode() {
        return code;
    }

    public int getIs_left() {
        return is_left;
    }

    @Override
    public String toString() {
        return "Currency{" +
                "code='" + code + '\'' +
                ", is_left=" + is_left +
                '}';
    }
}
