// Backend replacement for tests and the start: the HTTP server (JDK com.sun.net.httpserver) and its API.
package com.bm.zhengpinmao.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves every path the app calls under /zhengpinmao/app/ on a free loopback port, plus the images,
 * web pages and the version download it hands out. Usage: {@code Backend b = Backend.start(); ... b.stop();}
 */
public final class Backend {

	interface Handler { JsonObject handle(Req r); }

	private static final String DATA = "backend-data.json";

	private final HttpServer server;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, byte[]> placeholders = new HashMap<String, byte[]>();
	private final String seed;
	private final String root;
	private volatile Store store;
	private final java.util.Set<String> failing = java.util.concurrent.ConcurrentHashMap.newKeySet();
	private final java.util.Set<String> refusing = java.util.concurrent.ConcurrentHashMap.newKeySet();

	private Backend() throws IOException {
		try (InputStream in = Backend.class.getClassLoader().getResourceAsStream(DATA)) {
			if (in == null) throw new IOException(DATA + " is not on the class path");
			seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		root = "http://127.0.0.1:" + server.getAddress().getPort() + "/zhengpinmao";
		store = Store.load(seed, root);
		Account.register(handlers);
		Catalog.register(handlers);
		Trade.register(handlers);
		server.createContext("/zhengpinmao/", this::serve);
		server.setExecutor(pool);
	}

	/** Loads the data file, binds 127.0.0.1 on a free port, starts, and points zhengpinmao.root_url at itself. */
	public static Backend start() throws IOException {
		Backend b = new Backend();
		b.server.start();
		System.setProperty("zhengpinmao.root_url", b.root);
		return b;
	}

	/** "http://127.0.0.1:PORT/zhengpinmao" */
	public String rootUrl() { return root; }

	/** What the backend holds now. */
	public Store store() { return store; }

	/** Reloads the seed data; everything stored since is dropped. */
	public void reset() {
		synchronized (this) { store = Store.load(seed, root); }
		failing.clear();
		refusing.clear();
	}

	/** For a test's error path: the calls of /app/NAME.htm answer HTTP 500 until the next reset. */
	public void fail(String name) { failing.add(name); }

	/** For a test's refusal path: the next call of /app/NAME.htm answers status "0" instead of its data. */
	public void refuse(String name) { refusing.add(name); }

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/zhengpinmao/".length());
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("app/") && path.endsWith(".htm")) {
				Handler h = handlers.get(path.substring(4, path.length() - 4));
				if (failing.contains(path.substring(4, path.length() - 4))) { send(ex, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8)); return; }
				if (refusing.remove(path.substring(4, path.length() - 4))) { send(ex, 200, "application/json;charset=UTF-8", Req.fail("refused").toString().getBytes(StandardCharsets.UTF_8)); return; }
				if (h == null) { send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8)); return; }
				Req r = request(ex, body);
				JsonObject answer;
				synchronized (this) { r.s = store; answer = h.handle(r); }
				send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("img/")) {
				String name = path.substring(4).replaceFirst("\\.[A-Za-z]+$", "");
				Store.Upload up;
				synchronized (this) { up = store.uploads.get(name); }
				if (up != null) send(ex, 200, up.contentType, up.bytes);
				else send(ex, 200, "image/png", placeholder(name));
			} else if (path.startsWith("page/")) {
				String html;
				synchronized (this) { html = Catalog.page(store, root + "/" + path); }
				if (html == null) send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("download/") && store.version != null && path.equals("download/" + store.version.file)) {
				send(ex, 200, "application/vnd.android.package-archive",
						("package " + store.version.title + "\n").getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/** Query parameters, then the form body (urlencoded, a trailing '&' allowed) or multipart parts. */
	private Req request(HttpExchange ex, byte[] body) {
		Req r = new Req(root);
		form(ex.getRequestURI().getRawQuery(), r.p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", ""), r);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), r.p);
		}
		return r;
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
	}

	/** Text parts go to the parameters, file parts to Req.files under their part names. */
	private static void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name");
			if (name != null) {
				if (attr(head, "filename") != null) {
					Store.Upload up = new Store.Upload();
					up.bytes = content;
					up.contentType = "image/png";
					for (String line : head.split("\r\n")) {
						if (line.toLowerCase().startsWith("content-type:")) up.contentType = line.substring(13).trim();
					}
					r.files.put(name, up);
				} else {
					r.p.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) i = head.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int from = i + key.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A small PNG whose colour follows the image name, so different pictures look different. */
	private synchronized byte[] placeholder(String name) throws IOException {
		byte[] png = placeholders.get(name);
		if (png == null) {
			System.setProperty("java.awt.headless", "true");
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.95f));
			g.fillRect(0, 0, 64, 64);
			g.setColor(Color.WHITE);
			g.drawRect(8, 8, 47, 47);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
			placeholders.put(name, png);
		}
		return png;
	}
}
