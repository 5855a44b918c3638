/*
 * Callbacks given an x position while scrolling and when scrolling ends.
 */
package com.zallabex.phone.Control;

public interface ScrollListener {

	public boolean onScrollEnd(int x);
	public void onScrollChanged(int x);
	
}
