package com.hs8090.server;

/**
 * Stand-in server: wallet endpoints.
 */
public class WalletApi {
	private final Store store;

	WalletApi(StandInServer s) {
		store = s.store;
	}
}
