package com.brirebex.musicclient.interfaces;

/**
 * Single-method callback for a cover click; it passes no arguments.
 */
public interface OnAlbumCoverClickListener {
	
	/**
	 * called when the album cover is clicked
	 */
	public void onCoverClick();
	
}
