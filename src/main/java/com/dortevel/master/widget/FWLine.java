/*
 * Draws a plain colored strip whose color and visibility come from an ancestor's component JSON.
 * The attribute constructors read a text, a parent depth and a JSON key. When the view is
 * attached, it climbs that many parents, takes the ComponentData tag found there and passes the
 * object stored under the key to setBackground. Any failure along the way, such as a missing tag
 * or key, is printed and the line keeps its current look.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.dortevel.master.AppAttrs;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;

import org.json.JSONObject;

public class FWLine extends View {

	String attrText = null;
	int parentDepth = 0;
	String jsonKey=null;
	
	public FWLine(Context context) {
		super(context);
	}

	public FWLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		readWidgetAttributes(context, attrs);
	}

	public FWLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readWidgetAttributes(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		applyBackgroundFromParent(parentDepth);
	}

	/** Walks up the given number of parents and styles this line from that parent's component JSON. */
	private void applyBackgroundFromParent(int depth) {
		View parent = this;
		// A depth of 0 leaves parent as this view, so the line then reads its own tag.
		for (int i = 0; i < depth; i++) {
			parent = (View) parent.getParent();
		}
		try {
			ComponentData parentData = (ComponentData) parent.getTag();
			JSONObject parentJson = parentData.componentJsonObject;
			setBackground(parentJson.optJSONObject(jsonKey));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setBackground(JSONObject jso) {
		// The visibility value must be a numeric string: "1" applies the color, and any other
		// number hides the line while keeping its space. A missing value becomes "", which
		// parseInt rejects; the caller catches that.
		if (Integer.parseInt(jso.optString("visibility")) == 1)
			setBackgroundColor(AppUtils.parseColorOrDefault(jso
					.optString("background_color")));
		else
			setVisibility(View.INVISIBLE);
	}

	private void readWidgetAttributes(Context context, AttributeSet attrs) {
		// Indexes 0, 4 and 6 are positions within the TextViewPlus styleable array; an unset depth
		// falls back to 0.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);
		try {
			attrText = typedArray.getString(0);
			parentDepth = typedArray.getInt(6, 0);
			jsonKey = typedArray.getString(4);
		} catch (Exception e) {
		}
		// Recycling sits outside the try, so it runs even when a read fails.
		typedArray.recycle();
	}

}
