/*
 * Read-only description of one screen component: its id, type, tag, position and the screen it
 * links to, plus a catalogue link. Here is_link_to_catalogue is an int, unlike the string flag of
 * the same name in NavigationItem.
 */
package com.dortevel.master.bean;

public class ComponentProperties {

    private int comp_id;

    private int comp_type;

    private String tag;

    private int is_link_to_catalogue;

    private CatalogComponent catalogue_component;

    private int linkto_screenid;

    private int pos;


    public int getComponentId() {
        return comp_id;
    }
    public int getComponentType() {
        return comp_type;
    }
    public String getTag() {
        return tag;
    }
    public int getLinkToScreenId() {
        return linkto_screenid;
    }
    public int getPosition() {
        return pos;
    }

    public int getIsLinkToCatalogue() {
        return is_link_to_catalogue;
    }

    public CatalogComponent getCatalogueComponent() {
        return catalogue_component;
    }

}
