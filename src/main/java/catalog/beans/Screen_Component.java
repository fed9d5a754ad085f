/*
 * Describes one component of a screen: its tag, parent and screen ids, its component type, a
 * properties object, and display text along with optional nested ProductDetailElements. The first
 * five fields have getters and setters; type, itemname, title and elements have getters only.
 */
package catalog.beans;

import com.dortevel.master.bean.RetailComponentProperties;

public class Screen_Component {
    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    private String tag_id;
    private String parent_id;

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getScreen_type() {
        return screen_type;
    }

    public void setScreen_type(String screen_type) {
        this.screen_type = screen_type;
    }

    private String screen_type;

    public String getComp_type() {
        return comp_type;
    }

    public void setComp_type(String comp_type) {
        this.comp_type = comp_type;
    }

    private String comp_type;

    /**
     * The accessor is named component_properties, but the field it reads and writes is
     * comp_properties.
     */
    public RetailComponentProperties getComponent_properties() {
        return comp_properties;
    }

    public void setComponent_properties(RetailComponentProperties comp_properties) {
        this.comp_properties = comp_properties;
    }

    private RetailComponentProperties comp_properties;
    private String type;
    private String itemname;
    private String title;
    /**
     * Nested detail data for this component; it has a getter only, so it is null unless filled in
     * some way other than this class's methods.
     */
    private ProductDetailElements elements;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getItemname() {
        return itemname;
    }

    public ProductDetailElements getElements() {
        return elements;
    }
}
