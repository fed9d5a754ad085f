package catalog.beans;

/**
 * The size, colour and material the user has picked on the product detail screen. One selection
 * is shared by the whole app, so the values are static.
 */
public class AdapterItemSelection {

    private static String size;
    private static String color;
    private static String material;

    public static String getSize() {
        return size;
    }

    public static void setSize(String size) {
        AdapterItemSelection.size = size;
    }

    public static String getColor() {
        return color;
    }

    public static void setColor(String color) {
        AdapterItemSelection.color = color;
    }

    public static String getMaterial() {
        return material;
    }
}
