/*
 * Serves byte bodies registered by path over HTTP on a free local port, for tests that need a real
 * feed or media server. put stores a body and its content type in concurrent maps, and the single
 * handler on "/" reads them per request from the server's thread pool. A missing path gets 404. A
 * request with a Range header is logged in ranges, answered with 206 and only the asked slice, and
 * written in 500-byte chunks with a 40 ms pause after each chunk. A request without a Range header
 * gets 200 and the whole body without pauses.
 */
package cn.nortaro.newsreader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Test HTTP server on 127.0.0.1: serves the bodies put into it, answers Range requests with 206
 * (slowly, so a download can be stopped half way) and records the Range headers it got.
 */
public class LocalHttpServer {
	private final HttpServer server;
	private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> types = new ConcurrentHashMap<String, String>();
	/**
	 * Handler threads append to this list while holding its own lock; tests read it after the
	 * downloads they start.
	 */
	public final List<String> ranges = new ArrayList<String>();

	public LocalHttpServer() throws IOException {
		// Port 0 lets the system pick a free port, and url() reads the real port back from the
		// bound address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool gives each request its own thread, so a slow ranged reply does not hold up
		// other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * "BASE" in a text body stands for this server's address.
	 */
	public void put(String path, String type, String text) {
		// For example, put("/a", "text/xml", "<url>BASE/x</url>") serves the address from url("")
		// followed by "/x".
		put(path, type, text.replace("BASE", url("")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	public void put(String path, String type, byte[] body) {
		bodies.put(path, body);
		types.put(path, type);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = bodies.get(path);
		if (body == null) {
			// A length of -1 sends the 404 with no body.
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", types.get(path));
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0, to = body.length - 1;
		if (range != null) {
			synchronized (ranges) {
				ranges.add(range);
			}
			// Dropping the first six characters strips "bytes="; the header must carry both ends.
			// For "bytes=1000-999999" on a 300000-byte body, from is 1000 and to is capped at
			// 299999.
			String[] r = range.substring(6).split("-");
			from = Integer.parseInt(r[0]);
			to = Math.min(to, Integer.parseInt(r[1]));
		}
		// The declared length is the slice size, for example 299999 - 1000 + 1 = 299000.
		ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
		try (OutputStream out = ex.getResponseBody()) {
			for (int i = from; i <= to; i += 500) {
				// The last chunk is shorter: with to = 1249 and i = 1000 it writes 250 bytes.
				out.write(body, i, Math.min(500, to + 1 - i));
				if (range != null) {
					// The flush and pause apply only to ranged replies, so 300000 bytes take about
					// 600 × 40 ms and a client can drop the download part way through.
					out.flush();
					Thread.sleep(40);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the client stopped reading
		}
		ex.close();
	}
}
