package catalog.beans;

/**
 * What is shared for a product: a text and a link.
 */
public class ShareData {

    private String share_text;
    private String share_link;

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public String getShare_link() {
        return share_link;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }
}
