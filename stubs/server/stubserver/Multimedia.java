/*
 * Part of the stand-in servers (see StubServer): multimedia portal lists and details.
 */
package stubserver;

import java.util.Map;

public class Multimedia {

	static void register(Map<String, StubServer.Endpoint> routes) {
	}
}
