/*
 * Lists history rows from a Cursor. Each row shows column 1 as the title and column 2 as the date,
 * and a click hands column 3 to the OnHistoryClickListener as a path. Rows appear only after
 * swapCursor supplies a cursor; before that the count is 0.
 */
package com.dortevel.master.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

public class HistoryAdapter extends RecyclerView.Adapter {

	private Cursor cursor;

	private OnHistoryClickListener listener;

	public HistoryAdapter(OnHistoryClickListener listener) {
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindHolder((HistoryViewHolder) viewHolder, position);
	}

	public HistoryViewHolder createHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_history_item, parent, false);
		return new HistoryViewHolder(view);
	}

	public void bindHolder(HistoryViewHolder viewHolder, int i) {
		// All rows share one cursor, so it is moved to the row's position before each read.
		cursor.moveToPosition(i);
		viewHolder.titleView.setText(cursor.getString(1));
		viewHolder.dateView.setText(cursor.getString(2));
	}

	@Override
	public int getItemCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	/**
	 * Replaces the cursor and redraws every row. The old cursor is not closed here, so closing it
	 * is up to the caller.
	 */
	public void swapCursor(Cursor cursor) {
		this.cursor = cursor;
		notifyDataSetChanged();
	}

	/**
	 * This is an inner, non-static class so clicks can reach the adapter's cursor and listener.
	 */
	class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView iconView;
		TextView arrowView;
		TextView titleView;
		TextView dateView;

		public HistoryViewHolder(View view) {
			super(view);
			iconView = (TextView) view.findViewById(R.id.fileIcon);
			titleView = (TextView) view.findViewById(R.id.formTitle);
			dateView = (TextView) view.findViewById(R.id.formDate);
			arrowView = (TextView) view.findViewById(R.id.arrowIcon);

			iconView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
			arrowView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());

			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// getAdapterPosition gives the row's current position, which is used to read column 3.
			cursor.moveToPosition(getAdapterPosition());
			listener.onItemClick(cursor.getString(3));
		}
	}

	public interface OnHistoryClickListener {
		void onItemClick(String path);
	}
}
