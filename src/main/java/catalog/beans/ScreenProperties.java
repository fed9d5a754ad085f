package catalog.beans;

/**
 * Properties of a catalogue screen; the title is shown in the action bar.
 */
public class ScreenProperties {

    private String title;

    public String getTitle() {
        return title;
    }
}
