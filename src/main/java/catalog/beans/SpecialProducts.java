/*
 * Holds a titled group of retail elements with a component type, an element count kept as a string
 * and a ProductDetailElements object, exposed only through getters, with no setters or explicit
 * constructor.
 */
package catalog.beans;

import com.dortevel.master.bean.RetailElement;

import java.util.ArrayList;

public class SpecialProducts {

    String comp_type;
    String title;
    String element_count;
    ArrayList<RetailElement> element_array;
    private ProductDetailElements elements;

    public String getComp_type() {
        return comp_type;
    }

    public String getTitle() {
        return title;
    }

    public String getElement_count() {
        return element_count;
    }

    public ArrayList<RetailElement> getElement_array() {
        return element_array;
    }

    public ProductDetailElements getElements() {
        return elements;
    }
}
