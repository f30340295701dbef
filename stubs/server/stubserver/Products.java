/*
 * Part of the stand-in servers (see StubServer): CMS product and service feeds.
 */
package stubserver;

import java.util.Map;

public class Products {

	static void register(Map<String, StubServer.Endpoint> routes) {
	}
}
