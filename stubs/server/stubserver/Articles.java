/*
 * Part of the stand-in servers (see StubServer): research article details and comments (web host) and posted comments (secured host).
 */
package stubserver;

import java.util.Map;

public class Articles {

	static void register(Map<String, StubServer.Endpoint> routes) {
	}
}
