/*
 * Part of the stand-in servers (see StubServer): CMS fair feeds.
 */
package stubserver;

import java.util.Map;

public class Fairs {

	static void register(Map<String, StubServer.Endpoint> routes) {
	}
}
