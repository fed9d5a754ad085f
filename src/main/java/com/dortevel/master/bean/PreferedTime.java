/*
 * Read-only time-selection settings: two int values, select_date and select_time, plus start, end
 * and interval values kept as strings.
 */
package com.dortevel.master.bean;

public class PreferedTime {
	
	
	private int select_time;

	private String start_time,end_time,time_interval;
	
	private int select_date;
	
	

	public int getSelect_date() {
		return select_date;
	}

	public int getSelect_time() {
		return select_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getTime_interval() {
		return time_interval;
	}
	


}
