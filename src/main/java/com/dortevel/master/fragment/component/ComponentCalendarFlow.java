/*
 * Handles a calendar response: when dataKey matches the GET_CALENDAR_MONTHLY_DATA ordinal,
 * upDateView parses the data string as JSON and saves it through CalendarSync on a new thread. It
 * then posts to rootView so the UI work runs on the view's thread. That UI work hides the bottom
 * bar and container when the current screen is a Screen_2, then calls screen_2.updateView.
 */
package com.dortevel.master.fragment.component;

import android.view.View;

import com.dortevel.master.calendar.CalendarSync;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.fragment.screen.Screen_2;
import com.dortevel.master.global.AppState;

import org.json.JSONObject;

public class ComponentCalendarFlow extends ComponentData
{
	public Screen_2 screen_2;
	/**
	 * Compared with CalendarEnum ordinals; any other value makes upDateView do nothing.
	 */
	public int dataKey;

	@Override
	public void initializeComponent()
	{
		super.initializeComponent();
	}

	@Override
	public void upDateView(final View rootView, String data)
	{
		try
		{
			if(dataKey == Screen_2.CalendarEnum.GET_CALENDAR_MONTHLY_DATA.ordinal())
			{
				// Parsing happens before the thread starts, so a JSONException here reaches the
				// catch below and nothing is saved.
				final JSONObject finalMyObject = new JSONObject(data);
				// Store the monthly data off the UI thread, then refresh the screen on it
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						new CalendarSync().saveCalendarDates(finalMyObject);
						rootView.post(new Runnable()
						{
							@Override
							public void run()
							{
								// Visibility changes apply only when a current screen exists and
								// is a Screen_2, but screen_2.updateView runs in every case.
								if(AppState.getInstance().screenController.currentScreen != null)
								{
									if(AppState.getInstance().screenController.currentScreen instanceof Screen_2)
									{
										AppState.getInstance().bottomBar.setVisibility(View.GONE);
										AppState.getInstance().containerLayout.setVisibility(View.GONE);
									}
								}
								screen_2.updateView();
							}
						});
					}
				}).start();


			}

		}
		catch (Exception e)	{e.printStackTrace();}
	}

	@Override
	public void onError()
	{
		super.onError();
	}
}
