/*
 * Builds a grid of inflated child components inside this vertical LinearLayout. On attach,
 * getMyJson climbs parentDepth parents to the ComponentData tag and reads the JSON array under
 * jsonArrayKey. The screen controller turns that array into ComponentData items, which are passed
 * to populateGrid with the column count. Each inflated cell gets its ComponentData as its tag,
 * which is what the child widgets read when they bind.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dortevel.master.AppAttrs;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.global.AppState;

import java.util.List;

import org.json.JSONArray;

public class FWGridView extends LinearLayout {

    String textType;
    int parentDepth;
    String jsonArrayKey;
    /**
     * Rebuilt on each attach; holds the items of the most recently populated grid.
     */
    List<ComponentData> components;

    public FWGridView(Context context) {
        super(context);
    }

    public FWGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FWGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getMyJson();
    }

    public void getMyJson() {
        try {
            View viewGroup = this;
            for (int index = 0; index < parentDepth; index++)
                viewGroup = (View) viewGroup.getParent();

            ComponentData componentData = (ComponentData) viewGroup.getTag();
            // getJSONArray throws when the key is missing, so no grid is built and the exception
            // is printed.
            JSONArray jsonArray = componentData.componentJsonObject.getJSONArray(jsonArrayKey);
            components =
                    AppState.getInstance().screenController.createComponentsFromJson(componentData.component.screenId, componentData.component.componentId, jsonArray, "1");
            // The column count is 3 unless no_of_columns is a nonzero integer.
            int columnCount = 3;
            int colCount = componentData.componentJsonObject.optInt("no_of_columns");
            if (colCount != 0)
                columnCount = colCount;

            setOrientation(LinearLayout.VERTICAL);
            populateGrid(components, columnCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lays items out row by row: 7 items with 3 columns give rows of 3, 3 and 1. Existing children
     * are removed first, so repeated attaches do not stack copies.
     */
    private void populateGrid(List<ComponentData> components, int colCount) {
        try {
            int itemCount = components.size();
            int counter = 0;
            int childCount = getChildCount();
            if (childCount > 0) {
                removeAllViews();
            }

            LayoutInflater layoutInflater = (LayoutInflater) AppState.getInstance().context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // One params object with weight 1 is shared by every cell, so the cells in a row split
            // its width equally and a single last-row item fills the whole row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);

            while (counter < itemCount) {
                LinearLayout gridViewInner = new LinearLayout(getContext());
                gridViewInner.setOrientation(LinearLayout.HORIZONTAL);
                // The last row may hold fewer items than the column count
                for (int i = 0; i < colCount && counter < itemCount; i++) {
                    ComponentData component = components.get(counter++);
                    // Inflated without a parent; the tag set next is the ComponentData that the
                    // cell's widgets read on attach.
                    View groupView = layoutInflater.inflate(component.layoutId, null, false);
                    groupView.setLayoutParams(params);
                    groupView.setTag(component);
                    gridViewInner.addView(groupView);
                }
                addView(gridViewInner);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read custom attributes
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Uses the TextViewPlus styleable: index 4 gives the array key and index 6 the parent
        // depth, with default 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);
        try {
            textType = typedArray.getString(0);
            parentDepth = typedArray.getInt(6, 0);
            jsonArrayKey = typedArray.getString(4);
        } catch (Exception e) {

        }
        typedArray.recycle();
    }
}
