package com.hs8090.server;

/**
 * Stand-in server: goods endpoints.
 */
public class GoodsApi {
	private final Store store;

	GoodsApi(StandInServer s) {
		store = s.store;
	}
}
