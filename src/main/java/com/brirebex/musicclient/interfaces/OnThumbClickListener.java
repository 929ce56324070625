/*
 * A single callback with no arguments, invoked on a thumb click.
 */
package com.brirebex.musicclient.interfaces;

public interface OnThumbClickListener {
	
	public void onThumbClick();

}
