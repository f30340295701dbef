/*
 * Part of the stand-in servers (see StubServer): pay-as-you-go, subscription and Akamai cookie endpoints (secured host).
 */
package stubserver;

import java.util.Map;

public class Paywall {

	static void register(Map<String, StubServer.Endpoint> routes) {
	}
}
