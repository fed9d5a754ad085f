/*
 * One node of a navigation tree. cat_array holds child items of the same type, so categories can
 * nest to any depth. Most values are kept as strings, and getLevel is the only getter that
 * converts one. Only is_child and local_screen_type have setters.
 */
package com.dortevel.master.bean;

import java.util.ArrayList;

public class NavigationItem {

	private String level;
	
	private String local_screen_type;
	
	private ArrayList<NavigationItem> cat_array;
	
	private String name;
	
	private String icon;

    private String is_child;

    private String is_link_to_catalogue;

    private CatalogComponent catalogue_component;

    private String link_to_screenid;



    /**
     * An item built here carries only a name and a level. Its children, icon and links stay null.
     */
    public NavigationItem(String name, int level) {
		this.name = name;
		this.level = String.valueOf(level);
	}

	/**
	 * A null or empty level reads as 0. Otherwise parseInt applies, so "2" gives 2 and a
	 * non-numeric string throws NumberFormatException.
	 */
	public int getLevel() {
        if(level != null && !level.isEmpty())
		return Integer.parseInt(level);
        else
            return 0;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

    public String getIs_link_to_catalogue() {
        return is_link_to_catalogue;
    }

    public CatalogComponent getCatalogue_component() {
        return catalogue_component;
    }

    public String getLink_to_screenid() {
        return link_to_screenid;
    }

    public void setIs_child(String is_child) {
        this.is_child = is_child;
    }

    public String getIs_child() {
        return is_child;
    }

    public ArrayList<NavigationItem> getCategoryList() {
		return cat_array;
	}

    public String getLocal_screen_type() {
        return local_screen_type;
    }

    public void setLocal_screen_type(String local_screen_type) {
        this.local_screen_type = local_screen_type;
    }
}
