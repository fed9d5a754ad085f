/*
 * Groups the filter entry types that are parsed from JSON. Each nested subclass overrides
 * CommonClass.assignValuesFromJson to copy its fields from one JSON object and set filterType.
 * Component_1004 sets 1 for a brand entry and 4 for a size entry, Component_1005 sets 2,
 * Component_1006 sets 3, Discount sets 4 and Sizes sets 5. Parsing failures are caught and
 * printed, so an object can end up partly filled, keeping whatever fields were assigned before the
 * failing step.
 */
package catalog.beans;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class FilterItem {

    public static class CommonClass {
        public int filterType;

        /**
         * Does nothing in the base class, and every subclass here replaces it.
         */
        public void assignValuesFromJson(String component_id, JSONObject json, ArrayList<FilterSelectionItem> arrayList) {

        }

        public int getFilterType() {
            return filterType;
        }

        public void setFilterType(int filterType) {
            this.filterType = filterType;
        }
    }



    public static class Component_1004 extends CommonClass {

        public String name = "";
        public int count = 0;
        public boolean isSelected = false;

        @Override
        public void assignValuesFromJson(String component_id, JSONObject json, ArrayList<FilterSelectionItem> arrayList) {
            try {
                if (component_id != null) {
                    // equalsIgnoreCase already accepts any letter case. A null or unmatched
                    // component_id leaves filterType as it was, which is 0 for a new object.
                    if (component_id.equalsIgnoreCase("brand") || component_id.equalsIgnoreCase("Brand")) {
                        filterType = 1;
                    } else if (component_id.equalsIgnoreCase("size") || component_id.equalsIgnoreCase("Size")) {
                        filterType = 4;
                    }
                }
                name = json.getString("name");
                // Each value is read as a string and then parsed, so "12" gives 12. A missing key
                // or text such as "many" throws and is caught, leaving count at 0 and isSelected
                // false while name keeps its new value.
                count = Integer.parseInt(json.getString("count"));
                FilterSelectionItem filterSelectionItem = new FilterSelectionItem();
                filterSelectionItem.setValue(name);
                filterSelectionItem.setType(1);
                filterSelectionItem.setSelected(true);
                filterSelectionItem.setPosition(-1);
                Log.e("inside add == ", "" + arrayList);
                // Only the integer 1 means selected, so "0" and "2" both give false.
                isSelected = Integer.parseInt(json.getString("is_selected")) == 1 ? true : false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class Component_1005 extends CommonClass {

        public String colorName;
        public String colorCode;
        public int count;
        public boolean isSelected;

        @Override
        public void assignValuesFromJson(String component_id, JSONObject json, ArrayList<FilterSelectionItem> arrayList) {
            try {
                filterType = 2;
                colorName = json.getString("name");
                // The colour code is kept as the raw string from the JSON, without parsing.
                colorCode = json.getString("color_code");
                count = Integer.parseInt(json.getString("count"));
                isSelected = Integer.parseInt(json.getString("is_selected")) == 1 ? true : false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static class Component_1006 extends CommonClass {

        public String from_price;
        public String to_price;

        public int count;
        public boolean isSelected;

        @Override
        public void assignValuesFromJson(String component_id, JSONObject json, ArrayList<FilterSelectionItem> arrayList) {
            try {
                filterType = 3;
                // The range bounds stay as the strings received under "from" and "till"; only
                // count is parsed.
                from_price = json.getString("from");
                to_price = json.getString("till");
                count = Integer.parseInt(json.getString("count"));
                isSelected = Integer.parseInt(json.getString("is_selected")) == 1 ? true : false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static class Discount extends CommonClass {

        @Override
        public void assignValuesFromJson(String component_id, JSONObject json, ArrayList<FilterSelectionItem> arrayList) {
                // Ignores the JSON and only sets the type, 4, which is the same value
                // Component_1004 uses for size entries.
                filterType = 4;
        }

    }

    public static class Sizes extends CommonClass {

        @Override
        public void assignValuesFromJson(String component_id, JSONObject json, ArrayList<FilterSelectionItem> arrayList) {
            // Ignores the JSON and only sets the type.
            filterType = 5;

        }
    }
}
