/*
 * Stand-in for the Google Drive server (it can't be had here): a small Drive v2 HTTP server on
 * 127.0.0.1, on the JDK's HttpServer. It keeps each bearer token's files and answers what the
 * real google-api-services-drive client sends for CloudManager's calls: files.list with a
 * "title contains '...' and '...' in parents" query, insert and update with content (resumable
 * uploads), delete, and GET of the downloadUrl that it hands out. Point the app's
 * "driveRootUrl" setting at getRootUrl().
 */
package com.google.api.services.drive.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer implements HttpHandler {
	private static final Pattern TITLE = Pattern.compile("title contains '((?:[^'\\\\]|\\\\.)*)'");
	private static final Pattern PARENT = Pattern.compile("'([^']*)' in parents");

	static class DriveFile {
		JsonObject meta = new JsonObject();
		byte[] content = new byte[0];
	}

	/** A resumable upload started by an insert or update, waiting for its content. */
	static class Upload {
		String token;
		String id;
		JsonObject meta;
	}

	private final Map<String, Map<String, DriveFile>> files = new HashMap<String, Map<String, DriveFile>>();
	private final Map<String, Upload> uploads = new HashMap<String, Upload>();
	private final HttpServer server;
	private int nextId = 1;

	public DriveServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String getRootUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The content of the token's file with this title, or null. */
	public synchronized byte[] content(String token, String title) {
		for (DriveFile file : filesOf(token).values()) {
			if (file.meta.get("title").getAsString().equals(title)) {
				return file.content;
			}
		}
		return null;
	}

	private Map<String, DriveFile> filesOf(String token) {
		Map<String, DriveFile> map = files.get(token);
		if (map == null) {
			map = new LinkedHashMap<String, DriveFile>();
			files.put(token, map);
		}
		return map;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			if (auth == null || !auth.startsWith("Bearer ")) {
				send(exchange, 401, error(401, "Login Required"));
				return;
			}
			// Any Bearer token is accepted and simply keys its own file store, whereas real Drive
			// validates the OAuth token and rejects unknown ones.
			route(exchange, auth.substring(7), filesOf(auth.substring(7)));
		} finally {
			exchange.close();
		}
	}

	private void route(HttpExchange exchange, String token, Map<String, DriveFile> mine) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		if (path.equals("/drive/v2/files") && method.equals("GET")) {
			send(exchange, 200, list(mine, parameter(query, "q")));
		} else if (path.startsWith("/drive/v2/files/") && method.equals("DELETE")) {
			if (mine.remove(path.substring("/drive/v2/files/".length())) == null) {
				send(exchange, 404, error(404, "File not found"));
			} else {
				send(exchange, 204, null);
			}
		} else if (path.startsWith("/upload/drive/v2/files")) {
			// Every request under this path opens a resumable session, whatever its uploadType or
			// method, whereas real Drive also accepts simple media and multipart uploads in one
			// request.
			startUpload(exchange, token, mine, path.substring("/upload/drive/v2/files".length()));
		} else if (path.startsWith("/upload/session/") && method.equals("PUT")) {
			Upload upload = uploads.remove(path.substring("/upload/session/".length()));
			if (upload == null || !upload.token.equals(token)) {
				send(exchange, 404, error(404, "Upload not found"));
				return;
			}
			DriveFile file = new DriveFile();
			file.meta = upload.meta;
			file.content = body(exchange);
			mine.put(upload.id, file);
			send(exchange, 200, describe(upload.id, file));
		} else if (path.startsWith("/download/") && method.equals("GET")) {
			DriveFile file = mine.get(path.substring("/download/".length()));
			if (file == null) {
				send(exchange, 404, error(404, "File not found"));
			} else {
				exchange.sendResponseHeaders(200, file.content.length == 0 ? -1 : file.content.length);
				exchange.getResponseBody().write(file.content);
			}
		} else {
			send(exchange, 404, error(404, "Not found: " + method + " " + path));
		}
	}

	/** An insert (POST, no id) or an update (PUT /id) opens a session for the content. */
	private void startUpload(HttpExchange exchange, String token, Map<String, DriveFile> mine, String idPath) throws IOException {
		Upload upload = new Upload();
		upload.token = token;
		byte[] metadata = body(exchange);
		upload.meta = metadata.length == 0 ? new JsonObject()
				: JsonParser.parseString(new String(metadata, StandardCharsets.UTF_8)).getAsJsonObject();
		if (idPath.length() > 1) {
			upload.id = idPath.substring(1);
			DriveFile old = mine.get(upload.id);
			if (old == null) {
				send(exchange, 404, error(404, "File not found"));
				return;
			}
			for (Map.Entry<String, JsonElement> entry : old.meta.entrySet()) {
				if (!upload.meta.has(entry.getKey())) {
					upload.meta.add(entry.getKey(), entry.getValue());
				}
			}
		} else {
			upload.id = "file" + nextId++;
		}
		String session = "s" + nextId++;
		uploads.put(session, upload);
		exchange.getResponseHeaders().set("Location", getRootUrl() + "upload/session/" + session);
		send(exchange, 200, null);
	}

	private JsonObject list(Map<String, DriveFile> mine, String q) {
		// Only the first title-contains and in-parents clauses are read. Any other query term,
		// such as trashed, mimeType, or and not, is ignored, where Drive would apply it.
		Matcher title = TITLE.matcher(q == null ? "" : q);
		Matcher parent = PARENT.matcher(q == null ? "" : q);
		String part = title.find() ? title.group(1).replaceAll("\\\\(.)", "$1") : null;
		String parentId = parent.find() ? parent.group(1) : null;
		JsonArray items = new JsonArray();
		for (Map.Entry<String, DriveFile> entry : mine.entrySet()) {
			JsonObject meta = entry.getValue().meta;
			boolean matches = part == null || (meta.has("title") && meta.get("title").getAsString().contains(part));
			if (matches && parentId != null) {
				matches = meta.has("parents") && meta.get("parents").toString().contains("\"" + parentId + "\"");
			}
			if (matches) {
				items.add(describe(entry.getKey(), entry.getValue()));
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("kind", "drive#fileList");
		result.add("items", items);
		return result;
	}

	private JsonObject describe(String id, DriveFile file) {
		JsonObject json = file.meta.deepCopy();
		json.addProperty("kind", "drive#file");
		json.addProperty("id", id);
		json.addProperty("fileSize", String.valueOf(file.content.length));
		json.addProperty("downloadUrl", getRootUrl() + "download/" + id);
		return json;
	}

	private static JsonObject error(int code, String message) {
		JsonObject inner = new JsonObject();
		inner.addProperty("code", code);
		inner.addProperty("message", message);
		JsonObject json = new JsonObject();
		json.add("error", inner);
		return json;
	}

	private static String parameter(String query, String name) throws IOException {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	private static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		return in.readAllBytes();
	}

	private static void send(HttpExchange exchange, int status, JsonObject json) throws IOException {
		if (json == null) {
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
	}
}
