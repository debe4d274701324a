/*
 * Listener with a single callback, onCheckItem, that receives an item index.
 */
package com.hs8090.Interface;

public interface OnQunFaCheckItemListener {
	public void onCheckItem(int checkIndex);
}
