/*
 * Callback that hands a single int message code to whoever implements it.
 */
package com.hs8090.utils.utils;

public interface MsgNoti {
	public void sendMsg(int what);
}
