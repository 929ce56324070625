/*
 * Callbacks for a seekbar drag: its start, each progress change and its end.
 */
package com.brirebex.musicclient.interfaces;

public interface OnSeekbarChangeListener {
	
	public void onStartTrackTouch();
	
	public void onProgressChanged(int progress);
	
	public void onStopTrackTouch();

}
