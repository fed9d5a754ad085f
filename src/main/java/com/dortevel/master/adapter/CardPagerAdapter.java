/*
 * Pages through a list of cards, inflating each card's layout as a page view tagged with its
 * ComponentData. Both isViewFromObject and destroyItem cast the page object to FWImageView, so
 * each card layout's root has to be an FWImageView.
 */
package com.dortevel.master.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortevel.master.common.ComponentData;
import com.dortevel.master.widget.FWImageView;

import java.util.List;

public class CardPagerAdapter extends PagerAdapter {

	private List<ComponentData> cards;

	private Context context;

	public CardPagerAdapter(Context context, List<ComponentData> cards) {
		this.cards = cards;
		this.context = context;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == (FWImageView) o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View view = null;
		try {
			ComponentData data = cards.get(position);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(data.layoutId, null);

			view.setTag(data);
			container.addView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((FWImageView) object);
	}
}
