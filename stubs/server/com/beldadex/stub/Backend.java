/*
 * Stand-in server for tests and the start command: the app's backend (HttpUtil.BASE_URL, served under
 * /appsvc/ on a free port) and the forecast and life-index hosts (port 80), which resolve to 127.0.0.1
 * through stubs/server/hosts. JDK HttpServers; each route computes its answer from the request and the data files
 * beside this class. Every request is kept in RECEIVED for the tests to read.
 */
package com.beldadex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Backend {
	/** Answers one request from its query and form parameters; null gives 404. */
	public interface Handler {
		byte[] handle(Map<String, String> params) throws Exception;
	}

	/** One request as it came: path and parameters. */
	public static final class Request {
		public final String path;
		public final Map<String, String> params;
		Request(String path, Map<String, String> params) { this.path = path; this.params = params; }
	}

	/** The backend's base URL, set by start(). */
	public static String BASE_URL;
	public static final List<Request> RECEIVED = Collections.synchronizedList(new ArrayList<Request>());
	private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<String, Handler>();
	private static final Map<String, String> TYPES = new ConcurrentHashMap<String, String>();
	private static HttpServer server;

	/** Starts the server once and returns the backend's base URL. */
	public static synchronized String start() throws Exception {
		if (server == null) {
			BackendRoutes.register();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", Backend::serve);
			server.start();
			BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/appsvc/";
			try {
				HttpServer hosts = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				hosts.createContext("/", Backend::serve);
				hosts.start();
			} catch (BindException e) {
				System.err.println("port 80 is taken: the weather hosts are answered by whoever holds it");
			}
		}
		return BASE_URL;
	}

	public static void route(String path, Handler handler) { route(path, "text/html; charset=UTF-8", handler); }

	public static void route(String path, String contentType, Handler handler) {
		ROUTES.put(path, handler);
		TYPES.put(path, contentType);
	}

	/** The requests received on that path, oldest first. */
	public static List<Request> received(String path) {
		List<Request> list = new ArrayList<Request>();
		synchronized (RECEIVED) {
			for (Request r : RECEIVED) if (r.path.equals(path)) list.add(r);
		}
		return list;
	}

	public static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }

	/** A data file beside this class. */
	public static byte[] data(String name) throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream(name)) {
			if (in == null) throw new IOException("no data file " + name);
			return in.readAllBytes();
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = new LinkedHashMap<String, String>();
		// a request is read in the charset its route answers in (the life-index host's is GB2312)
		String type = TYPES.get(path);
		Charset cs = type == null || !type.contains("charset=") ? StandardCharsets.UTF_8
				: Charset.forName(type.substring(type.indexOf("charset=") + 8).trim());
		parse(ex.getRequestURI().getRawQuery(), params, cs);
		parse(new String(ex.getRequestBody().readAllBytes(), cs), params, cs);
		RECEIVED.add(new Request(path, params));
		byte[] body = null;
		Handler h = ROUTES.get(path);
		try {
			if (h != null) body = h.handle(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", TYPES.get(path));
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(body); }
		}
		ex.close();
	}

	private static void parse(String s, Map<String, String> into, Charset cs) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
		}
	}
}
