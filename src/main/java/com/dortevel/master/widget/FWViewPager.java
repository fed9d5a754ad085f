/*
 * ViewPager that, when getMyJson is called, turns a HashMap stored in its own tag into calendar
 * pages for the "day_list" list type, and binds a sibling title strip to it. Attaching loads
 * nothing, so the owner must set the tag and call getMyJson itself.
 */
package com.dortevel.master.widget;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.eureka.my.jiet.R;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.adapter.CalendarPagerAdapter;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.global.AppState;

import java.util.HashMap;

public class FWViewPager extends ViewPager
{
	String text;
	int depth;
	String listType;
	FrameLayout parallaxView;
	int startPage = 0;

	public FWViewPager(Context context)
	{
		super(context);
		init();
	}

	public FWViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		readAttributes(context, attrs);
		init();
	}

	private boolean initialized = false;
	private boolean attached = false;

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	public void getMyJson()
	{
		View mParent = this;
		for (int i = 0; i < depth; i++) {
			mParent = (View) mParent.getParent();
		}

		// A null listType throws on the comparison below, and the catch only prints it.
		try {

			//pager type day list
			if (listType.equalsIgnoreCase("list_array")) {
			} else if (listType.equalsIgnoreCase("day_list")) {
				HashMap eventdata = (HashMap) this.getTag();

				// The adapter is built on the current screen's child fragment manager, so the
				// pages are fragments nested in that screen.
				FragmentManager fm = AppState.getInstance().screenController.currentScreen.getChildFragmentManager();
				this.setAdapter(new CalendarPagerAdapter(fm, eventdata));

				// The title strip must be a sibling with id sliding_title in the same parent; it
				// takes the primary toolbar color from app preferences and is then bound to this
				// pager.
				SlidingTitleLayout daySlidingTabs = (SlidingTitleLayout) (((View) getParent()).findViewById(R.id.sliding_title));
				daySlidingTabs.setBackgroundColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

				daySlidingTabs.setViewPager(this);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	private void readAttributes(Context context, AttributeSet attrs)
	{
		// Slot 4 of the shared styleable, which other widgets read as their JSON key, holds the
		// list type here.
		TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);
		try {
			this.text = a.getString(0);
			this.depth = a.getInt(6, 0);
			this.listType = a.getString(4);
		}
		catch (Exception e) {

		}
		a.recycle();
	}

	private void init()
	{

	}

	public void setParallaxImageView(FrameLayout parallaxImage)
	{
		this.parallaxView = parallaxImage;
	}

}
