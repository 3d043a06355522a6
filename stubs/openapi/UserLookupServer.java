package openapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the sign-in service's user look-up (user/me.json?access_token=...) on 127.0.0.1:
 * answers {"id":"..."} for a token it was given, and a reply without an id for any other.
 */
public class UserLookupServer {
	private final HttpServer server;

	public UserLookupServer(final Map<String, String> userIds) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/user/me.json", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String token = query != null && query.startsWith("access_token=")
					? URLDecoder.decode(query.substring("access_token=".length()), StandardCharsets.UTF_8) : "";
			String id = userIds.get(token);
			byte[] body = (id != null ? "{\"id\":\"" + id + "\"}" : "{\"error\":\"invalid access_token\"}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** The base address to put in the qh360.openapi system property. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
}
