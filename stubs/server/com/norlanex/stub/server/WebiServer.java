package com.norlanex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's back-end ("webi") and the public events search: a small HTTP server on
 * localhost answering POST /webi/{endpoint} (form fields, XML replies), GET /events/search and the
 * events' images from the data file webi-data.txt. Saves and deletes last for the server's lifetime.
 */
public class WebiServer {

	public static final String DATA = "stubs/server/com/norlanex/stub/server/webi-data.txt";

	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	public WebiServer(int port, Path data) throws IOException {
		final Webi webi = new Webi(new Store(data));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/webi/", ex -> serve(ex, webi));
		http.createContext("/events/search", ex -> serve(ex, webi));
		http.createContext("/events/images/", ex -> serve(ex, webi));
		http.setExecutor(pool);
		http.start();
		webi.eventImages = "http://localhost:" + getPort() + "/events/images/";
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdown();
	}

	/** The fields of the query and the form body, decoded as UTF-8; a name without "=" has a null value. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(body);
		}
		String query = ex.getRequestURI().getRawQuery();
		String all = (query == null ? "" : query + "&") + body.toString(StandardCharsets.ISO_8859_1.name());
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : all.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private static void serve(HttpExchange ex, Webi webi) throws IOException {
		Webi.Reply reply;
		try {
			String path = ex.getRequestURI().getPath();
			reply = path.startsWith("/webi/") ? webi.handle(path.substring(6), form(ex))
					: path.startsWith("/events/images/") ? webi.eventImage(path.substring(15)) : webi.events(form(ex));
			if (reply == null) {
				reply = Webi.Reply.fail(404, "No such endpoint.");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = Webi.Reply.fail(500, e.toString());
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** Starts the server: [port, default 8780] [data file, default the one in stubs/server]. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8780;
		WebiServer server = new WebiServer(port, Paths.get(args.length > 1 ? args[1] : DATA));
		System.out.println("webi stand-in: http://localhost:" + server.getPort() + "/webi, events: http://localhost:"
				+ server.getPort() + "/events/search");
	}
}
