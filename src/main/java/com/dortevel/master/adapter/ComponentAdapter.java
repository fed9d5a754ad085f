/*
 * Shows ComponentData rows in a RecyclerView, building each row once with its layout, tag, click
 * handler and type-specific styling. getItemViewType returns the position, so each row has its own
 * view type. onCreateViewHolder therefore receives the position, which createHolder uses as the
 * item index. Binding does nothing, so all per-row setup happens at creation.
 */
package com.dortevel.master.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.global.AppState;

import java.util.List;

import org.json.JSONObject;

public class ComponentAdapter extends RecyclerView.Adapter {
	Context context;
	RecyclerView recyclerView;

	int selectedIndex = -1;
	int dividerSize = 3;

	public List<ComponentData> items;

	public ComponentAdapter(Context context, List<ComponentData> items, RecyclerView recyclerView) {
		this.context = context;
		this.items = items;
		// Turns the 3 dp default into pixels.
		this.dividerSize = (int) AppUtils.dpToPx(dividerSize);
		this.recyclerView = recyclerView;
	}

	static class ComponentViewHolder extends RecyclerView.ViewHolder {
		public View itemView;

		public ComponentViewHolder(View view) {
			super(view);
			this.itemView = view;
		}
	}

	public ComponentViewHolder createHolder(ViewGroup parent, int position) {
		final ComponentData data = items.get(position);
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(data.layoutId, parent, false);
		view.setTag(data);

		final JSONObject jsonObject = data.componentJsonObject;

		final String color = jsonObject.optString("background_color");

		// AbsListView is an AdapterView, whose setOnClickListener throws, so list roots get no
		// click handler.
		if (!(view instanceof AbsListView)) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppState.getInstance().screenController.handleComponentClick(data);
				}
			});
		}

		// Type 9 rows use the JSON background_color. A missing value gives an empty string from
		// optString, and an empty string or "null" falls back to white.
		if (data.component.componentType == 9) {
			if (!color.isEmpty() && !color.equalsIgnoreCase("") && !color.equalsIgnoreCase("null")) {
				final int cl = AppUtils.parseColorOrDefault(color);
				view.setBackgroundColor(cl);
			} else {
				view.setBackgroundColor(Color.WHITE);
			}

		}

		// Type 10 rows get an oval in the primary toolbar colour behind R.id.image_background, 50
		// by 50 intrinsic size.
		if (data.component.componentType == 10) {
			final int cl = AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor());

			final ShapeDrawable oval = new ShapeDrawable(new OvalShape());

			oval.setIntrinsicHeight(20 * 5 / 2);
			oval.setIntrinsicWidth(20 * 5 / 2);

			oval.setBounds(new Rect(0, 0, 40, 40));
			oval.getPaint().setColor(cl);

			view.findViewById(R.id.image_background).setBackground(oval);
		}
		return new ComponentViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		bindHolder((ComponentAdapter.ComponentViewHolder) viewHolder, i);

	}

	/**
	 * Left empty because rows are fully set up in createHolder.
	 */
	public void bindHolder(ComponentViewHolder holder, int i) {

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return createHolder(viewGroup, i);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}
}
