package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the crossword app's sync server (the one SyncClient talks to), listening on
 * 127.0.0.1 only. It keeps what it is sent per hash and gives it back, and nothing else:
 *   PUT /progress/HASH or /puzzle/HASH  stores the body (a later PUT replaces it), replies 200;
 *   GET the same path                   replies 200 with the body held, or 404 when none is.
 * Everything is held in memory. Start it (default port 8765, the app's AppConfig.syncServerUrl):
 *   java -cp BUILD/classes syncserver.SyncServer [port]
 * Tests start it in-process with new SyncServer(0) and read port().
 */
public class SyncServer {
	public final Map<String, String> store = new ConcurrentHashMap<>();
	private final HttpServer server;

	public SyncServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		byte[] reply = new byte[0];
		int status;
		if (!path.matches("/(progress|puzzle)/[0-9a-f]+")) {
			status = 404;
		} else if (method.equals("PUT")) {
			store.put(path, new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
			status = 200;
		} else if (method.equals("GET")) {
			String held = store.get(path);
			status = held == null ? 404 : 200;
			if (held != null) {
				reply = held.getBytes(StandardCharsets.UTF_8);
			}
		} else {
			status = 405;
		}
		exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		SyncServer syncServer = new SyncServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Sync server stand-in on http://127.0.0.1:" + syncServer.port());
	}
}
