/*
 * Builds a vertical column out of component views. When the view is attached, getMyJson chooses
 * the source by jsonKey: for "comp_array", "comp" and "list" the list is this view's own tag. For
 * "list_array", components are created from a JSON array held by the ancestor parentDepth levels
 * up, using the screen controller. addComponents then replaces any existing children, and the last
 * child added stretches to fill the remaining height. Errors are printed and leave the column as
 * it was.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dortevel.master.AppAttrs;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.global.AppState;

import org.json.JSONArray;

import java.util.List;

public class FWLinearList extends LinearLayout {

	List<ComponentData> components;
	String attrText = null;
	int parentDepth = 0;
	String jsonKey=null;
	/**
	 * Only the attribute constructors set this field.
	 */
	private Context context;

	public FWLinearList(Context context) {
		super(context);
	}

	public FWLinearList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		readWidgetAttributes(context, attrs);
	}

	public FWLinearList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		readWidgetAttributes(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getMyJson();
	}

	public void getMyJson() {
		View parent = this;
		for (int i = 0; i < parentDepth; i++) {
			parent = (View) parent.getParent();
		}
		try {
			// A null jsonKey, as with the context-only constructor, throws here and is caught
			// below; an unknown key adds nothing.
			if (jsonKey.equalsIgnoreCase("comp_array")) {
				components=(List<ComponentData>) getTag();
				addComponents(components, components.size());
			} else if (jsonKey.equalsIgnoreCase("comp")) {
				components=(List<ComponentData>) getTag();
				// "comp" leaves out the last component: with 4 items, max is 3 and only indices 0
				// to 2 are added.
				addComponents(components, components.size() - 1);
			} else if(jsonKey.equalsIgnoreCase("list")){
				components=(List<ComponentData>) getTag();				
				addComponents(components, components.size());
			}
			else if (jsonKey.equalsIgnoreCase("list_array")) {
				// The ancestor's JSON must hold an array under the "list_array" key, and its
				// component supplies the screen and component ids.
				ComponentData parentData = (ComponentData) parent.getTag();
				JSONArray childList=parentData.componentJsonObject.getJSONArray(jsonKey);
				components=AppState.getInstance().screenController.createComponentsFromJson(parentData.component.screenId, parentData.component.componentId,childList,"8");
				addComponents(components, components.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Adds the first {@code max} component views; the last one takes the remaining height. */
	public void addComponents(List<ComponentData> list, int max) {
		if (list != null) {
			// Clearing old children first means a second attach rebuilds the list instead of
			// duplicating it.
			if (getChildCount() > 0)
				removeAllViews();
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.LEFT);
			// Every child except the last shares this full-width, wrap-height params object.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// max must not exceed the list size, or get throws; a max of 0 adds nothing.
			for (int i = 0; i < max; i++) {
				ComponentData cd = list.get(i);
				View v = cd.getView();
				// Tagging each child with its ComponentData lets nested widgets find their data
				// through parentDepth.
				v.setTag(cd);
				if(i==max-1)
					params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
				addView(v, params);
			}
		}
	}

	private void readWidgetAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);
		try {
			attrText = typedArray.getString(0);
			parentDepth = typedArray.getInt(6, 0);
			jsonKey = typedArray.getString(4);
		} catch (Exception e) {
		}
		typedArray.recycle();
	}

}
