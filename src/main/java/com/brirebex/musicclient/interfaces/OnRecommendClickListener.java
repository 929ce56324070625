package com.brirebex.musicclient.interfaces;

/**
 * Callback for a recommend channel click, given its title and id.
 */
public interface OnRecommendClickListener {
	
	/**
	 * click recommend channel,do something
	 */
	public void OnRecommendClick(String title ,int recommendId);

}
