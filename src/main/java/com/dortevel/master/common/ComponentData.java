package com.dortevel.master.common;

import android.view.LayoutInflater;
import android.view.View;

import com.dortevel.master.global.AppState;

import org.json.JSONObject;

/**
 * One component of a screen: its row data, its parsed JSON and the form state its widgets share.
 * Subclasses set layoutId after super.initializeComponent().
 */
public class ComponentData {

    public Component component = new Component();
    public String componentProperties;
    public JSONObject componentJsonObject;
    public int layoutId;
    public LayoutInflater layoutInflater;

    public String formComponentKey = "";
    public String formComponentValue = "";
    public boolean formIsComponentValid = true;
    public boolean isMendatory;
    public boolean isClicked;
    public boolean isValid;
    public int formValidationError;
    public int minLength;
    public String inputType = "";

    public boolean childClickEnabled;
    public String actionData;

    public String backgroundColor;
    public int linkTo;

    public ComponentData() {
    }

    /**
     * Parses componentProperties into componentJsonObject. When the properties are not a JSON
     * object, the object set before stays.
     */
    public void initializeComponent() {
        if (componentProperties != null) {
            try {
                componentJsonObject = new JSONObject(componentProperties);
            } catch (Exception e) {
            }
        }
        if (AppState.getInstance().mainActivity != null) {
            layoutInflater = AppState.getInstance().mainActivity.getLayoutInflater();
        } else {
            layoutInflater = LayoutInflater.from(AppState.getInstance().context);
        }
    }

    /**
     * Inflates this component's layout; the widgets inside read this object from the view's tag.
     */
    public View getView() {
        View view = layoutInflater.inflate(layoutId, null);
        view.setTag(this);
        return view;
    }

    public void upDateView(View view, String data) {
    }

    public void onError() {
    }
}
