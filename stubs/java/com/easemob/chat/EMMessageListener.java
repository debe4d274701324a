/*
 * Stand-in for the chat SDK's message listener (Easemob IM SDK): receives each new message for
 * the logged-in account. Called on the main thread.
 */
package com.easemob.chat;

public interface EMMessageListener {
	void onMessage(EMMessage message);
}
