/*
 * Backs a ListView with ComponentData items. Each view comes from the item's own getView and is
 * padded at the top and given a minimum height derived from the screen size.
 */
package com.dortevel.master.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.global.AppState;

import java.util.List;

public class ComponentListAdapter extends BaseAdapter implements FWConstants {
	private List<ComponentData> items;

	public ComponentListAdapter(List<ComponentData> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, though getItem and getView still index it directly.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ComponentData data = items.get(position);
		// convertView is not reused; the item supplies its own view.
		final View result = data.getView();
		int actionBarHeight = 0;

		// The minimum height is the screen width minus dimension_200 and dimension_10, and also
		// minus the toolbar height while R.id.actionBarPadding is visible. For example, a 1080 px
		// width, dimensions of 500 px and 25 px and a 150 px toolbar give 405 px.
		if (AppState.getInstance().mainActivity.findViewById(R.id.actionBarPadding).getVisibility() == View.VISIBLE) {
			actionBarHeight = AppUtils.getScreenWidthPixels()
					- AppState.getInstance().context.getResources().getDimensionPixelSize(R.dimen.dimension_200)
					- AppState.getInstance().context.getResources().getDimensionPixelSize(R.dimen.dimension_10)
					- AppState.getInstance().mainActivity.toolbar.getHeight();
		} else {
			actionBarHeight = AppUtils.getScreenWidthPixels()
					- AppState.getInstance().context.getResources().getDimensionPixelSize(R.dimen.dimension_200)
					- AppState.getInstance().context.getResources().getDimensionPixelSize(R.dimen.dimension_10);
		}

		result.setPadding(0, AppState.getInstance().context.getResources().getDimensionPixelSize(R.dimen.dimension_50), 0, 0);

		result.setMinimumHeight(actionBarHeight);
		result.setTag(data);
		return result;
	}
}
