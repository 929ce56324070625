package com.brirebex.musicclient.interfaces;

/**
 * Callback that receives a time string ready to display.
 */
public interface OnTimeRefreshListener {
	
	/**
	 * @param showTime the time text to show
	 */
	public void onTimeChange(String showTime);

}
