/*
 * Lays out ComponentData items in a grid RecyclerView, building each cell once in createHolder
 * with margins, a tag and a click handler that forwards the item to the screen controller. The
 * constructor installs a span lookup on the RecyclerView's layout manager, which therefore must
 * already be a GridLayoutManager when the adapter is created. getItemViewType returns the
 * position, so createHolder is handed the position and uses it as the item index. Binding only
 * records the position in currentPosition.
 */
package com.dortevel.master.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.global.AppState;

import java.util.List;

import org.json.JSONObject;

public class GridComponentAdapter extends RecyclerView.Adapter {
	Context context;
	RecyclerView recyclerView;
	GridLayoutManager layoutManager;

	public List<ComponentData> items;
	int spacing = 10;

	private int unusedIndex = -1;
	int pendingIndex = -1;

	public GridComponentAdapter(Context context, List<ComponentData> items, RecyclerView recyclerView) {
		this.context = context;
		this.items = items;
		// dimension_5 in pixels, truncated to int; cells use half of it on each side and all of it
		// on top.
		this.spacing = (int) AppState.getInstance().context.getResources().getDimension(R.dimen.dimension_5);

		this.recyclerView = recyclerView;
		this.layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
		this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(final int i) {

				try {
					int size = 1;
					final ComponentData data = GridComponentAdapter.this.items.get(i);

					// optInt gives 0 when "span" is missing, so only an explicit 2 or component
					// type 32 makes a cell span 2; everything else spans 1.
					final int type = data.componentJsonObject.optInt("span");
					if (type == 2) {
						size = 2;
					}
					if (data.component.componentType == 32) {
						size = 2;
					}
					return size;
				} catch (final Exception e) {

				}
				// full width when the item cannot be read
				return 2;
			}
		});
	}

	public int currentPosition = 0;

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}
	
	static class GridViewHolder extends RecyclerView.ViewHolder {
		public View itemView;

		public GridViewHolder(View view) {
			super(view);
			this.itemView = view;
		}

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void bindHolder(GridViewHolder holder, int position) {
		setCurrentPosition(position);

	}

	public GridViewHolder createHolder(ViewGroup parent, int position) {
		final ComponentData data = items.get(position);
		final JSONObject jsonObject = data.componentJsonObject;
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(data.layoutId, parent, false);

		view.setTag(data);

		// The cast holds because the view is inflated against the RecyclerView parent, whose
		// layout params extend MarginLayoutParams.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// Holders are created before they are bound, so the position logged here is the one last
		// bound, not the one being created.
		Log.d("Postion ",getCurrentPosition()+"");
		// Type 61 alternates side margins on an even or odd item position. The wider margin goes
		// left when even and right when odd.
		if (data.component.componentType == 61) {
			if (position % 2 == 0) {
				layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.circle_top_marging);
				layoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.dimension_27);
				layoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.dimension_13p5);
			} else {
				layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.circle_top_marging);
				layoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.dimension_13p5);
				layoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.dimension_27);
			}
		} else {
			// With spacing of 10 px a cell gets margins of 5 left, 10 top and 5 right, so
			// neighbouring cells sit 10 px apart.
			layoutParams.leftMargin = spacing / 2;
			layoutParams.topMargin = spacing;
			layoutParams.rightMargin = spacing / 2;
		}
		view.setLayoutParams(layoutParams);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				AppState.getInstance().screenController.handleComponentClick(data);
			}
		});
		return new GridViewHolder(view);
	}

	@Override
	public int getItemViewType(int position) {
		// The position doubles as the view type, so each holder stays with the item it was built
		// for.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		bindHolder((GridComponentAdapter.GridViewHolder) viewHolder, i);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return createHolder(viewGroup, i);
	}
}
