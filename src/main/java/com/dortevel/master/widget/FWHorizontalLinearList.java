/*
 * Builds a horizontal row of child views from a JSON array held by an ancestor view's
 * ComponentData tag. Attributes read at construction give the number of parent levels to climb and
 * the JSON key. When the view is attached to the window, getMyJson climbs to that ancestor and has
 * the screen controller turn the array into a component list. populateItems then inflates one
 * tagged child per component.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.global.AppState;

import java.util.List;

/**
 * Horizontal container that inflates one view per component.
 */
public class FWHorizontalLinearList extends LinearLayout {

	/** type of text */
	String textType;
	/** parent layer count to traverse */
	int parentLevels;
	/** json key of this view */
	String jsonKey;
	/** list of component data */
	List<ComponentData> components;

	public FWHorizontalLinearList(Context context) {
		super(context);
	}

	public FWHorizontalLinearList(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public FWHorizontalLinearList(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs on every attach, so the ancestor chain must already be in place and tagged. Each
		// reattach rebuilds the children.
		getMyJson();
	}

	public void getMyJson() {
		// get proper extended parent
		View parent = this;
		// With parentLevels 0 the view reads its own tag. With 2 it reads its grandparent's tag.
		for (int itr = 0; itr < parentLevels; itr++) {
			parent = (View) parent.getParent();
		}
		// Any failure here is swallowed and leaves the current children untouched. This includes a
		// null jsonKey, a missing tag or a missing array.
		try {
			// Only the "list_array" key (ignoring case) triggers a build. Any other key leaves the
			// row empty.
			if (jsonKey.equalsIgnoreCase("list_array")) {
				ComponentData compData = (ComponentData) parent.getTag();
				components = AppState.getInstance().screenController
						.createComponentsFromJson(compData.component.screenId,
								compData.component.componentId,
								compData.componentJsonObject
										.getJSONArray(jsonKey),
								"35");
				populateItems(components);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Populate item views in this container
	 * 
	 * @param items
	 *            list of {@link ComponentData} info
	 */
	public void populateItems(final List<ComponentData> items) {
		// The loop bound comes from the components field. getMyJson passes that same list as
		// items.
		final int size = components.size();
		if (getChildCount() > 0) {
			removeAllViews();
		}
		setOrientation(HORIZONTAL);
		setGravity(Gravity.RIGHT);
		final LayoutInflater inflater = (LayoutInflater) AppState.getInstance().context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		ComponentData compData;
		View view;
		for (int itr = 0; itr < size; itr++) {
			compData = items.get(itr);
			// Inflating with no parent means the wrap-content, match-parent params are applied by
			// addView instead.
			view = inflater.inflate(compData.layoutId, null, false);
			// tint the background of the second-to-last item
			if (itr == size - 2) {
				view.setBackgroundColor(AppUtils
						.parseColorOrDefault("#20000000"));
			}
			// Each child carries its ComponentData so that descendants can find their data by
			// climbing to it.
			view.setTag(compData);
			addView(view, lineParams);
		}
	}

	/**
	 * Get XML attributes.
	 */
	private void readAttributes(final Context context, final AttributeSet attrs) {
		final TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
				com.dortevel.master.AppAttrs.Styleable.TextViewPlus);
		// The TextViewPlus indices 0, 6 and 4 supply the text type, the parent levels (default 0)
		// and the JSON key. Failures are ignored and the array is still recycled.
		try {
			textType = styledAttrs.getString(0);
			parentLevels = styledAttrs.getInt(6, 0);
			jsonKey = styledAttrs.getString(4);
		} catch (Exception e) {
		}
		styledAttrs.recycle();
	}

}
