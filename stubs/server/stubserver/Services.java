/*
 * Part of the stand-in servers (see StubServer): CMS service details, banners and the magazine page.
 */
package stubserver;

import java.util.Map;

public class Services {

	static void register(Map<String, StubServer.Endpoint> routes) {
	}
}
