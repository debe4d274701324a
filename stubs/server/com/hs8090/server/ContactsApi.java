package com.hs8090.server;

/**
 * Stand-in server: contacts endpoints.
 */
public class ContactsApi {
	private final Store store;

	ContactsApi(StandInServer s) {
		store = s.store;
	}
}
