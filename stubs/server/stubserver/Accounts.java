/*
 * Part of the stand-in servers (see StubServer): SSO login, auto-auth, registration, subscriber info and user preferences.
 */
package stubserver;

import java.util.Map;

public class Accounts {

	static void register(Map<String, StubServer.Endpoint> routes) {
	}
}
