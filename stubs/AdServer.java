import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the ad server, plain Java SE on this machine and not part of the MIDlet. It
 * answers the slot-list requests (path "slots") by their "ca" and "oi" parameters and the item
 * requests (path "item") by their "ii", "ai" or "in" id from an inventory file (stubs/ads.txt),
 * with an empty body for what it doesn't hold, and logs each request.
 * Usage: java AdServer PORT INVENTORY
 */
public final class AdServer implements HttpHandler {
	private final Properties inventory = new Properties();
	/** The requests answered so far, as path and query. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public AdServer(String inventoryFile) throws IOException {
		try (InputStream in = new FileInputStream(inventoryFile)) {
			inventory.load(in);
		}
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = new AdServer(args[1]).start(Integer.parseInt(args[0]));
		System.out.println("Ad server on port " + server.getAddress().getPort());
	}

	/** Serves on the given port of this machine, 0 for any free one. */
	public HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			params.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		String key;
		if (exchange.getRequestURI().getPath().endsWith("/slots")) {
			key = "slots." + params.get("ca") + "." + params.get("oi");
		} else {
			String id = params.get("ii") != null ? params.get("ii") : params.get("ai") != null ? params.get("ai") : params.get("in");
			key = "item." + id;
		}
		byte[] body = inventory.getProperty(key, "").getBytes("UTF-8");
		String request = exchange.getRequestURI().getPath() + "?" + query;
		requests.add(request);
		System.out.println("Ad server: " + request + " -> " + body.length + " bytes");
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
