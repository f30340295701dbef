/*
 * Stand-in for the app's servers (research API, secured API, SSO, CMS, multimedia portal,
 * magazine and registration pages). One small JDK HTTP + HTTPS server answering the endpoints as
 * the app speaks to them; every reply is computed from the records in the data directory (the
 * setting stubs.data) and from what clients sent before (kept per data directory).
 * The app's host names map to 127.0.0.1 through the hosts file stubs/hosts (jdk.net.hosts.file).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	/** An endpoint: answers one path. */
	public interface Endpoint {
		void handle(Request request) throws Exception;
	}

	private static final Map<String, Endpoint> ROUTES = new LinkedHashMap<String, Endpoint>();
	private static final Map<String, State> STATES = new ConcurrentHashMap<String, State>();

	static {
		Research.register(ROUTES);
		Articles.register(ROUTES);
		Paywall.register(ROUTES);
		Multimedia.register(ROUTES);
		Fairs.register(ROUTES);
		Products.register(ROUTES);
		Services.register(ROUTES);
		Accounts.register(ROUTES);
		Favourites.register(ROUTES);
	}

	/** The folder of records that replies are computed from. */
	public static File dataDir() {
		return new File(System.getProperty("stubs.data", "stubs/data")).getAbsoluteFile();
	}

	/** What clients have sent, kept per data directory. */
	public static State state() {
		File dir = dataDir();
		State state = STATES.get(dir.getPath());
		if (state == null) {
			state = new State(dir);
			STATES.put(dir.getPath(), state);
		}
		return state;
	}

	/**
	 * Starts listening on 80 and 443 unless this JVM already does (the flag is JVM-wide, so a copy
	 * of this class in another class loader sees it too).
	 */
	public static synchronized void start() throws Exception {
		if (System.getProperty("stubs.server.running") != null) {
			return;
		}
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		};
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port("stubs.http.port", 80)), 0);
			http.createContext("/", handler);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port("stubs.https.port", 443)), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", handler);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
		} catch (BindException e) {
			// another class loader's copy of this server holds the ports
		}
		System.setProperty("stubs.server.running", "true");
	}

	private static int port(String setting, int otherwise) {
		return Integer.parseInt(System.getProperty(setting, String.valueOf(otherwise)));
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		char[] password = "stubserver".toCharArray();
		InputStream in = StubServer.class.getResourceAsStream("/stubserver/server.p12");
		if (in == null) {
			in = new FileInputStream("stubs/server/stubserver/server.p12");
		}
		try {
			keyStore.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange);
		try {
			Endpoint endpoint = null;
			String path = exchange.getRequestURI().getPath();
			for (Map.Entry<String, Endpoint> route : ROUTES.entrySet()) {
				if (path.endsWith(route.getKey()) || path.contains(route.getKey() + "/")) {
					endpoint = route.getValue();
					break;
				}
			}
			if (path.startsWith("/images/")) {
				request.sendImage(path);
			} else if (endpoint == null) {
				request.send(404, "text/plain", "no such endpoint: " + path);
			} else {
				endpoint.handle(request);
			}
		} catch (Exception e) {
			e.printStackTrace();
			request.send(500, "text/plain", String.valueOf(e));
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on 80/443, data " + dataDir());
		Thread.currentThread().join();
	}
}
