package com.bridevex.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers (the operator's gateways and the app's backend): a small
 * HTTP/1.1 server on a plain socket, so that response header names keep their case (the
 * client reads "result" case-sensitively). Routes are chosen by path prefix; each family of
 * endpoints keeps its own state. Point the app at it with -Dbridevex.server=127.0.0.1:PORT.
 */
public class StubServer {

	/** One family of endpoints. */
	public interface Route {
		Reply handle(Request request) throws Exception;
	}

	public final Store store = new Store();

	private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
	private final ServerSocket socket;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private StubServer(int port) throws IOException {
		// The socket is bound only to the loopback address, so unlike the servers it stands in
		// for, it cannot be reached from another host.
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Routes.install(this);
	}

	/** Starts a server on the port (0: a free one) of the loopback address. */
	public static StubServer start(int port) throws IOException {
		final StubServer server = new StubServer(port);
		Thread accept = new Thread(new Runnable() {
			public void run() {
				server.acceptLoop();
			}
		}, "stub-server");
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** host:port, the value of the app's bridevex.server setting. */
	public String address() {
		return "127.0.0.1:" + port();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		pool.shutdownNow();
	}

	public void route(String pathPrefix, Route route) {
		routes.put(pathPrefix, route);
	}

	/** The installed family of the given class, for the stub-only calls of in-process tests. */
	public <T extends Route> T route(Class<T> type) {
		for (Route route : routes.values()) {
			if (type.isInstance(route)) {
				return type.cast(route);
			}
		}
		throw new IllegalArgumentException("no route " + type.getName());
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				pool.execute(new Runnable() {
					public void run() {
						serve(client);
					}
				});
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket client) {
		try {
			InputStream in = client.getInputStream();
			OutputStream out = client.getOutputStream();
			Request request;
			while ((request = Request.read(in)) != null) {
				Reply reply = dispatch(request);
				reply.write(out, "HEAD".equals(request.method));
				if ("close".equalsIgnoreCase(request.header("connection"))) {
					break;
				}
			}
		} catch (IOException e) {
			// client went away
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	Reply dispatch(Request request) {
		String best = null;
		for (String prefix : routes.keySet()) {
			if (request.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
				best = prefix;
			}
		}
		if (best == null) {
			return new Reply(404).text("no such path: " + request.path, "UTF-8");
		}
		try {
			return routes.get(best).handle(request);
		} catch (Exception e) {
			e.printStackTrace();
			return new Reply(500).text(String.valueOf(e), "UTF-8");
		}
	}

	/** Runs the server until the process ends: args[0] is the port (default 18080). */
	public static void main(String[] args) throws Exception {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("stub server on " + server.address());
		Thread.currentThread().join();
	}

	static byte[] readFully(InputStream in, int length) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (length > 0) {
			int n = in.read(buf, 0, Math.min(buf.length, length));
			if (n < 0) {
				throw new IOException("body cut short");
			}
			data.write(buf, 0, n);
			length -= n;
		}
		return data.toByteArray();
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		if (c < 0 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	static List<String> list(String value) {
		List<String> values = new ArrayList<String>();
		values.add(value);
		return values;
	}
}
