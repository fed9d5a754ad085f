/*
 * Feeds a RecyclerView where row 0 is a calendar view, row 1 is an add-event button and each later
 * row shows one ComponentData from the list. getItemViewType maps positions to those three kinds
 * and also records the position in lastPosition. onCreateItemHolder then reads lastPosition to
 * pick its item, so it relies on the view type being asked for just before the holder is created.
 * Item and button holders have their state fixed at creation and are marked not recyclable. The
 * calendar holder is rebound through the month fragment and the callback.
 */
package com.dortevel.master.adapter;

import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.CalendarCallback;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.fragment.component.FragmentMonthView;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWCalendarView;

import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View type ids. TYPE_HEADER and TYPE_EVENT also equal the positions of the two fixed rows,
	 * and onBindViewHolder and getItemViewType compare positions against them directly.
	 */
	int TYPE_HEADER = 0;
	int TYPE_EVENT = 1;
	int TYPE_ITEM = 2;

	/**
	 * Position from the latest getItemViewType call; it is -1 until the first call.
	 */
	int lastPosition = -1;

	List<ComponentData> items;
	FragmentMonthView monthView;
	CalendarCallback dataProvider;

	public FWCalendarView calendarView;

	int pageIndex = 0;
	boolean isLoaded = false;

	public CalendarAdapter(List<ComponentData> data, FragmentMonthView monthView, CalendarCallback dataProvider) {
		this.items = data;
		this.monthView = monthView;
		this.dataProvider = dataProvider;
	}

	public static class DayViewHolder extends RecyclerView.ViewHolder {
		public DayViewHolder(final View view, final ComponentData data) {
			super(view);

			view.setTag(data);
			// Type 16 rows take the primary toolbar colour as their background.
			if (data.component.componentType == 16) {
				final int color = AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor());
				view.setBackgroundColor(color);
			}

			// Type 10 rows get a filled oval in the toolbar colour behind R.id.image_background;
			// 20 * 5 / 2 gives an intrinsic size of 50 by 50.
			if (data.component.componentType == 10) {
				final int color = AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor());
				final ShapeDrawable oval = new ShapeDrawable(new OvalShape());

				oval.setIntrinsicHeight(20 * 5 / 2);
				oval.setIntrinsicWidth(20 * 5 / 2);

				oval.setBounds(new Rect(0, 0, 40, 40));
				oval.getPaint().setColor(color);

				view.findViewById(R.id.image_background).setBackground(oval);
			}
			if (data.component.componentType == 9) {
				Log.e("...", "...");
			}

		}
	}

	public CalendarAdapter.CalendarViewHolder onCreateCalendarHolder(ViewGroup parent, int position) {
		final View view = LayoutInflater.from(AppState.getInstance().context).inflate(R.layout.calendar_layout, parent, false);
		return new CalendarAdapter.CalendarViewHolder(view, monthView);
	}

	/**
	 * Keeps the holder's calendar widget in the public calendarView field, then has the month
	 * fragment redraw from the callback's calendar.
	 */
	public void onBindCalendarHolder(CalendarAdapter.CalendarViewHolder holder, int position) {
		calendarView = holder.calendarView;

		monthView.updateView(dataProvider.getCalendar());

	}

	/**
	 * Failures are rethrown with their cause, so onCreateViewHolder never receives a null holder.
	 */
	private DayViewHolder onCreateItemHolder(ViewGroup parent, int position) {
		try {
			// the first two rows are the calendar and the add-event button
			final ComponentData data = items.get(lastPosition - 2);

			final View view = LayoutInflater.from(AppState.getInstance().context).inflate(data.layoutId, parent, false);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					AppState.getInstance().screenController.handleComponentClick(data);
				}
			});
			return new DayViewHolder(view, data);

		} catch (final Exception e) {
			throw new RuntimeException("Could not create item row", e);
		}
	}

	public static class CalendarViewHolder extends RecyclerView.ViewHolder {
		FWCalendarView calendarView;

		public CalendarViewHolder(final View view, final FragmentMonthView v) {
			super(view);

			calendarView = (FWCalendarView) view.findViewById(R.id.calendarView);
		}
	}

	public static class AddEventViewHolder extends RecyclerView.ViewHolder {

		ImageButton addButton;
		public AddEventViewHolder(View view) {
			super(view);

			final int color = AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor());
			final ShapeDrawable oval = new ShapeDrawable(new OvalShape());


			oval.setIntrinsicHeight(20 * 5 / 2);
			oval.setIntrinsicWidth(20 * 5 / 2);

			oval.setBounds(new Rect(0, 0, 40, 40));
			oval.getPaint().setColor(color);

			addButton = (ImageButton) view.findViewById(R.id.floatingAddEventButton);
			addButton.setBackground(oval);

		}
	}

	private RecyclerView.ViewHolder onCreateEventHolder(ViewGroup group, int position) {
		final View view = LayoutInflater.from(AppState.getInstance().context).inflate(R.layout.item_cal_new_event, group, false);
		return new AddEventViewHolder(view);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType == TYPE_HEADER) {
			// Creating the calendar holder resets pageIndex to 0. It returns early, so the header
			// holder stays recyclable.
			pageIndex = 0;
			return onCreateCalendarHolder(parent, viewType);
		} else if (viewType == TYPE_EVENT) {

			holder = onCreateEventHolder(parent, viewType);
		} else if (viewType == TYPE_ITEM) {
			holder = onCreateItemHolder(parent, viewType);
		} else {
			throw new RuntimeException("Could not inflate layout");
		}
		// Button and item holders are never recycled because each item holder has its
		// ComponentData fixed at creation; a reused holder would keep showing its first item.
		if (viewType != TYPE_HEADER) {
			holder.setIsRecyclable(false);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Only the two fixed rows are bound here; item rows get their data, click handler and
		// styling when they are created.
		if (position == TYPE_HEADER) {
			onBindCalendarHolder((CalendarAdapter.CalendarViewHolder) holder, position);
		} else if (position == TYPE_EVENT) {
			final AddEventViewHolder eventViewHolder = (AddEventViewHolder) holder;
			eventViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dataProvider.createEvent();
				}
			});
		}
	}

	@Override
	public int getItemCount() {

		// Two fixed rows plus one per item, e.g. 3 items give 5 rows; an empty list still shows
		// the calendar and the button.
		if(items.size() == 0)
			return 2;

		return items.size() + 2;
	}

	@Override
	public int getItemViewType(int position) {
		int type = -1;

		if (position == TYPE_HEADER) {
			type = TYPE_HEADER;
		} else if (position == TYPE_EVENT) {
			type = TYPE_EVENT;
		} else if (position > 1) {
			type = TYPE_ITEM;
		}

		// Saved for onCreateItemHolder, which subtracts 2 to get an item index, e.g. position 4
		// reads items.get(2).
		lastPosition = position;

		return type;
	}
}
