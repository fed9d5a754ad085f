package catalog.beans;

/**
 * One delivery time slot, such as "10:00 AM - 11:00 AM", and whether it is chosen.
 */
public class TimeDelivery {

    private String time;
    private boolean selected;

    public TimeDelivery(String time, boolean selected) {
        this.time = time;
        this.selected = selected;
    }

    public String getTime() {
        return time;
    }
}
