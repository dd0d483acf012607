/*
 * Stand-in for the search server's admin API, written from the calls that AdminRequest makes; not
 * the real server. It serves a data folder laid out as DIR/<module>/<domain number>/<dictionary>
 * on 127.0.0.1 only. Start: java -cp stubs/target/classes com.alsarel.ksf.stub.KsfStubServer PORT DIR
 */
package com.alsarel.ksf.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Serves each request straight from the data folder on disk, holding no state but that folder and
 * the running server, which the constructor starts at once and stop ends. route picks a branch
 * from the HTTP method and the number of path segments after /modules: list modules, list a
 * module's domains, describe a domain, reload (counting non-blank lines), create or delete a
 * domain, and read or write a dictionary, appending when the append parameter is true. A
 * FileNotFoundException becomes a 404 and an IllegalArgumentException a 400, each with a JSON code
 * and message.
 */
public class KsfStubServer implements HttpHandler {

	private final File dataDir;
	private final HttpServer server;

	public KsfStubServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/modules", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		KsfStubServer stub = new KsfStubServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("KSF admin stand-in on http://127.0.0.1:" + stub.getPort() + " serving " + args[1]);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			route(ex);
		} catch (FileNotFoundException e) {
			send(ex, 404, "application/json", error("NOT_FOUND", e.getMessage()));
		} catch (IllegalArgumentException e) {
			send(ex, 400, "application/json", error("BAD_REQUEST", e.getMessage()));
		}
	}

	private void route(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		List<String> path = new ArrayList<String>(Arrays.asList(ex.getRequestURI().getPath().split("/")));
		path.subList(0, 2).clear(); // "" and "modules"
		int n = path.size();
		if ("GET".equals(method) && n == 0) {
			send(ex, 200, "application/json", jsonArray(names(dataDir, false)));
		} else if ("GET".equals(method) && n == 1 && "reload".equals(path.get(0))) {
			send(ex, 200, "text/plain", reload(domain(param(ex, "target"), param(ex, "domain_no"))));
		} else if ("GET".equals(method) && n == 1) {
			send(ex, 200, "application/json", names(module(path.get(0)), true).toString());
		} else if ("GET".equals(method) && n == 2) {
			send(ex, 200, "text/plain", info(path.get(0), domain(path.get(0), path.get(1))));
		} else if ("PUT".equals(method) && n == 2) {
			File domain = new File(module(path.get(0)), String.valueOf(number(path.get(1))));
			domain.mkdir();
			send(ex, 200, "text/plain", path.get(0) + "/" + domain.getName());
		} else if ("DELETE".equals(method) && n == 2) {
			File domain = domain(path.get(0), path.get(1));
			for (File dictionary : domain.listFiles()) {
				dictionary.delete();
			}
			domain.delete();
			send(ex, 204, null, null);
		} else if ("GET".equals(method) && n == 3) {
			File dictionary = existing(new File(domain(path.get(0), path.get(1)), path.get(2)), "dictionary " + path.get(2));
			send(ex, 200, "text/plain", new String(Files.readAllBytes(dictionary.toPath()), StandardCharsets.UTF_8));
		} else if ("POST".equals(method) && n == 3) {
			File dictionary = new File(domain(path.get(0), path.get(1)), path.get(2));
			OutputStream out = new FileOutputStream(dictionary, Boolean.parseBoolean(param(ex, "append")));
			try {
				out.write(readBody(ex.getRequestBody()));
			} finally {
				out.close();
			}
			send(ex, 200, "text/plain", String.valueOf(dictionary.length()));
		} else {
			throw new FileNotFoundException("no such resource: " + method + " " + ex.getRequestURI());
		}
	}

	private String info(String module, File domain) {
		StringBuilder buf = new StringBuilder("module " + module + ", domain " + domain.getName() + "\n");
		for (String name : names(domain, false)) {
			buf.append(name).append(' ').append(new File(domain, name).length()).append(" bytes\n");
		}
		return buf.toString();
	}

	private String reload(File domain) throws IOException {
		int dictionaries = 0, lines = 0;
		for (String name : names(domain, false)) {
			dictionaries++;
			for (String line : Files.readAllLines(new File(domain, name).toPath(), StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty()) {
					lines++;
				}
			}
		}
		return "reloaded " + dictionaries + " dictionaries, " + lines + " lines";
	}

	private File module(String module) throws FileNotFoundException {
		return existing(new File(dataDir, module), "module " + module);
	}

	private File domain(String module, String domain) throws FileNotFoundException {
		return existing(new File(module(module), String.valueOf(number(domain))), "domain " + domain + " in module " + module);
	}

	private static File existing(File file, String what) throws FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException("unknown " + what);
		}
		return file;
	}

	private static int number(String domain) {
		try {
			return Integer.parseInt(domain);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("domain is not a number: " + domain);
		}
	}

	/**
	 * The sorted names of a folder's entries: its files, or its domain numbers in ascending order.
	 */
	private static List<String> names(File dir, boolean numbers) {
		List<String> names = new ArrayList<String>(Arrays.asList(dir.list()));
		if (numbers) {
			Collections.sort(names, (a, b) -> Integer.compare(Integer.parseInt(a), Integer.parseInt(b)));
		} else {
			Collections.sort(names);
		}
		return names;
	}

	private static String param(HttpExchange ex, String name) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && name.equals(URLDecoder.decode(kv[0], "UTF-8"))) {
				return URLDecoder.decode(kv[1], "UTF-8");
			}
		}
		throw new IllegalArgumentException("missing parameter: " + name);
	}

	private static byte[] readBody(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0;) {
			buf.write(chunk, 0, n);
		}
		return buf.toByteArray();
	}

	private static String jsonArray(List<String> values) {
		StringBuilder buf = new StringBuilder("[");
		for (String value : values) {
			buf.append(buf.length() > 1 ? "," : "").append(quote(value));
		}
		return buf.append(']').toString();
	}

	private static String error(String code, String message) {
		return "{\"code\":" + quote(code) + ",\"message\":" + quote(message) + "}";
	}

	private static String quote(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		if (text == null) {
			ex.sendResponseHeaders(status, -1);
		} else {
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
			ex.sendResponseHeaders(status, bytes.length);
			ex.getResponseBody().write(bytes);
		}
		ex.close();
	}
}
