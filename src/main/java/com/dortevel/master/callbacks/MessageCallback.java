package com.dortevel.master.callbacks;

/**
 * This class is used to handle call back messages
 *
 */
public interface MessageCallback {
	
	/**
	 * This method used to receive message from call back
	 */
	public void onResult(String msg);
}
