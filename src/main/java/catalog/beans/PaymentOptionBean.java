package catalog.beans;

/**
 * One payment option on the payment screen: its title and its icon-font glyph.
 */
public class PaymentOptionBean {

    private String title;
    private String icomoonImage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcomoonImage() {
        return icomoonImage;
    }

    public void setIcomoonImage(String icomoonImage) {
        this.icomoonImage = icomoonImage;
    }
}
