/*
 * Listener with a single callback, runJS, that takes one string argument.
 */
package com.hs8090.Interface;

public interface NotFragmentListener {
	public void runJS(String js);
}
