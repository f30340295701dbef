/*
 * Part of the stand-in servers (see StubServer): the account's favourites list and changes (secured host).
 */
package stubserver;

import java.util.Map;

public class Favourites {

	static void register(Map<String, StubServer.Endpoint> routes) {
	}
}
