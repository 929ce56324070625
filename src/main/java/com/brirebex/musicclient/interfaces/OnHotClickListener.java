package com.brirebex.musicclient.interfaces;

/**
 * Callback for a hot item click, given that item's title and URL.
 */
public interface OnHotClickListener {
	
	/**
	 * @param title
	 * @param url
	 */
	public void onHotClick(String title, String url);

}
