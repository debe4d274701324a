package com.hs8090.server;

/**
 * Stand-in server: chat endpoints.
 */
public class ChatApi {
	private final Store store;

	ChatApi(StandInServer s) {
		store = s.store;
	}
}
