package com.dortevel.master.common;

/**
 * Identity of one component row: its ids, type, links and catalogue link, as stored in the
 * components table.
 */
public class Component {

    public int screenId;
    public int componentId;
    public int componentType;
    public int linkTO;
    public int skipTO;
    public long timeStamp;
    public String tag;
    public int islinked_to_catalogue;
    public String catalogue_component;
}
