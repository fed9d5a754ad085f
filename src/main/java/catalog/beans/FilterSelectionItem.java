package catalog.beans;

/**
 * One chosen product filter: its value and its type (1 brand, 2 size). The list of them is kept
 * as JSON in the preferences.
 */
public class FilterSelectionItem {

    private String value;
    private int type;
    private boolean selected;
    private int position;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "FilterSelectionItem{" +
                "value='" + value + '\'' +
                ", type=" + type +
                ", selected=" + selected +
                ", position=" + position +
                '}';
    }
}
