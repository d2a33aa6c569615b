// Stand-in for the ad SDK's ad server (not to be had here): an HTTP server on 127.0.0.1:80, which
// the hosts file points the SDK's fixed host names at. It answers the SDK's /v10 API in its envelope
// (status, errorCode, errorMessage, result) from the apps, scenes and pages of adserver.json, serves
// the float icon's image from /img/, and keeps every request it was sent for a run or test to read.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class AdServer {

	/** One request the server was sent: its path and its form (or query) parameters. */
	public static final class Request {
		public final String path;
		public final Map<String, String> params;

		Request(String path, Map<String, String> params) {
			this.path = path;
			this.params = Collections.unmodifiableMap(params);
		}

		@Override
		public String toString() {
			return path + " " + params;
		}
	}

	private static HttpServer server;
	private static JSONObject data;
	private static boolean refuseNextInit;
	private static final List<Request> received = new ArrayList<Request>();

	/** Starts the server once per JVM; later calls do nothing. It keeps running. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			data = new JSONObject(new String(resource("adserver.json"), "UTF-8"));
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("ad server stand-in could not start", e);
		}
		server.createContext("/", AdServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "adserver");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	/** The next /v10/init is answered with a refusal (status NG). */
	public static synchronized void refuseNextInit() {
		refuseNextInit = true;
	}

	/** Every request kept so far, oldest first. */
	public static List<Request> received() {
		synchronized (received) {
			return new ArrayList<Request>(received);
		}
	}

	/** The requests kept so far to the given path, e.g. "/v10/show", oldest first. */
	public static List<Request> received(String path) {
		List<Request> found = new ArrayList<Request>();
		for (Request request : received()) {
			if (request.path.equals(path)) {
				found.add(request);
			}
		}
		return found;
	}

	/** Waits up to timeoutMillis for a request to the path; gives the first one, or null. */
	public static Request await(String path, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (received) {
			while (true) {
				for (Request request : received) {
					if (request.path.equals(path)) {
						return request;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				received.wait(left);
			}
		}
	}

	/** Forgets the requests kept so far. */
	public static void clear() {
		synchronized (received) {
			received.clear();
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
			params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8")));
			synchronized (received) {
				received.add(new Request(path, params));
				received.notifyAll();
			}
			if (path.startsWith("/img/")) {
				byte[] image = resource(path.substring("/img/".length()));
				if (image == null) {
					send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
				} else {
					send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", image);
				}
				return;
			}
			JSONObject answer = answer(path, params);
			if (answer == null) {
				send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			} else {
				send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes("UTF-8"));
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	/** The envelope for an API path, or null for a path the API lacks. */
	private static JSONObject answer(String path, Map<String, String> params) throws JSONException {
		String app = params.get("app");
		JSONObject scenes = data.getJSONObject("scenes");
		switch (path) {
		case "/v10/init": {
			boolean refuse;
			synchronized (AdServer.class) {
				refuse = refuseNextInit;
				refuseNextInit = false;
			}
			if (refuse) {
				return envelope("NG", 2, "init refused", new JSONObject());
			}
			JSONObject settings = data.getJSONObject("apps").optJSONObject(String.valueOf(app));
			if (settings == null) {
				return envelope("NG", 1, "unknown app: " + app, new JSONObject());
			}
			return envelope("OK", 0, "", copy(settings).put("app", app));
		}
		case "/v10/sceneInfo": {
			JSONObject result = new JSONObject();
			for (String id : String.valueOf(params.get("scene")).split("\\|")) {
				JSONObject scene = scenes.optJSONObject(id);
				if (scene != null) {
					result.put(id, copy(scene).put("app", app).put("scene", id));
				}
			}
			return envelope("OK", 0, "", result);
		}
		case "/v10/page": {
			String page = params.get("page");
			JSONObject info = data.getJSONObject("pages").optJSONObject(String.valueOf(page));
			if (info == null) {
				return envelope("NG", 1, "unknown page: " + page, new JSONObject());
			}
			return envelope("OK", 0, "", copy(info).put("app", app).put("page", page));
		}
		case "/v10/show":
		case "/v10/event":
		case "/v10/eval":
		case "/v10/vTrack": {
			String scene = params.get("scene");
			if (!scenes.has(String.valueOf(scene))) {
				return envelope("NG", 1, "unknown scene: " + scene, new JSONObject());
			}
			return envelope("OK", 0, "", new JSONObject());
		}
		default:
			return null;
		}
	}

	private static JSONObject envelope(String status, int errorCode, String errorMessage, JSONObject result)
			throws JSONException {
		return new JSONObject().put("status", status).put("errorCode", String.valueOf(errorCode))
				.put("errorMessage", errorMessage).put("result", result);
	}

	private static JSONObject copy(JSONObject source) throws JSONException {
		return new JSONObject(source.toString());
	}

	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return params;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}

	/** A file beside this class on the class path (/adserver/name), or null. */
	private static byte[] resource(String name) {
		if (name.isEmpty() || name.contains("/")) {
			return null;
		}
		try (InputStream in = AdServer.class.getResourceAsStream("/adserver/" + name)) {
			return in == null ? null : readAll(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
