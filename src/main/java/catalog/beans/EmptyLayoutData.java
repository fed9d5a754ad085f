package catalog.beans;

/**
 * What an empty list shows, as string resource ids: an icon-font glyph, a title, a message and the
 * text of its button. It is set as the tag of a common_empty_view.
 */
public class EmptyLayoutData {

    private int iconStr;
    private int titleStr;
    private int msgStr;
    private int buttonStr;

    public EmptyLayoutData(int iconStr, int titleStr, int msgStr, int buttonStr) {
        this.iconStr = iconStr;
        this.titleStr = titleStr;
        this.msgStr = msgStr;
        this.buttonStr = buttonStr;
    }

    public int getIconStr() {
        return iconStr;
    }

    public int getTitleStr() {
        return titleStr;
    }

    public int getMsgStr() {
        return msgStr;
    }

    public int getButtonStr() {
        return buttonStr;
    }
}
