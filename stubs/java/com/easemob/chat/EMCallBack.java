/*
 * Stand-in for the chat SDK's com.easemob.chat.EMCallBack (Easemob IM SDK): result of login and send.
 */
package com.easemob.chat;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);
}
