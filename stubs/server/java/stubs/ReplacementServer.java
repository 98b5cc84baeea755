/*
 * Replacement server for the two servers that the app and its push library call, neither of which
 * can be had here: the content web service (the url_* settings of res/values/strings.xml) and the
 * push and ad server (pushlibrary's Utils.SERVER_URL). It answers from the data files of
 * stubs/server/data and keeps what the app posts. Its port is the setting stub.server.port, 8089
 * by default, the port of the app's settings. Tests and the start start it with start().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplacementServer {

	public static final int PORT = Integer.getInteger("stub.server.port", 8089);
	public static final String URL = "http://localhost:" + PORT;

	private static ReplacementServer running;

	/** What the app posted, each a map of its form fields. */
	public final List<Map<String, String>> contents = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<Map<String, String>> devices = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<Map<String, String>> answers = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final JSONArray menuItems;
	private final JSONArray articles;
	private final JSONArray emissions;
	private final JSONObject ads;

	public static synchronized ReplacementServer start() throws IOException {
		if (running == null) {
			running = new ReplacementServer();
		}
		return running;
	}

	private ReplacementServer() throws IOException {
		try {
			menuItems = new JSONArray(new String(read("menu_items.json"), StandardCharsets.UTF_8));
			articles = new JSONArray(new String(read("articles.json"), StandardCharsets.UTF_8));
			emissions = new JSONArray(new String(read("emissions.json"), StandardCharsets.UTF_8));
			ads = new JSONObject(new String(read("ads.json"), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(PORT), 0);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "replacement-server");
			thread.setDaemon(true);
			return thread;
		}));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} catch (JSONException e) {
					send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		server.start();
	}

	/** A data file, with {server} standing for this server's address. */
	private static byte[] read(String name) throws IOException {
		InputStream in = ReplacementServer.class.getResourceAsStream("/server/" + name);
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		if (name.endsWith(".json")) {
			return out.toString(StandardCharsets.UTF_8).replace("{server}", URL).getBytes(StandardCharsets.UTF_8);
		}
		return out.toByteArray();
	}

	private void answer(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		// The app's web service posts its forms as UrlEncodedFormEntity writes them, in ISO-8859-1;
		// the push library encodes in UTF-8.
		Charset charset = List.of("/menu_items", "/content_list", "/emissions_list", "/add_content", "/register_token")
				.contains(path) ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
		Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery(), charset);
		params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), charset));
		switch (path) {
		case "/menu_items":
			sendJson(exchange, new JSONObject().put("results", menuItems));
			break;
		case "/content_list":
			long tag = number(params, "tag_id"), subTag = number(params, "subtag_id"), object = number(params, "object_id");
			JSONArray results = new JSONArray();
			for (int i = 0; i < articles.length(); i++) {
				JSONObject article = articles.getJSONObject(i);
				if ((tag == -1 || article.getLong("tag_id") == tag) && (subTag == -1 || article.getLong("subtag_id") == subTag)
						&& (object == -1 || article.getLong("id") == object)) {
					results.put(article);
				}
			}
			sendJson(exchange, new JSONObject().put("results", results));
			break;
		case "/emissions_list":
			JSONArray tagEmissions = new JSONArray();
			for (int i = 0; i < emissions.length(); i++) {
				if (emissions.getJSONObject(i).getLong("tag_id") == number(params, "tag_id")) {
					tagEmissions.put(emissions.getJSONObject(i));
				}
			}
			sendJson(exchange, new JSONObject().put("results", tagEmissions));
			break;
		case "/add_content":
			if (params.getOrDefault("title", "").trim().isEmpty()) {
				sendJson(exchange, new JSONObject().put("status", 400).put("header", "Title missing"));
			} else {
				contents.add(params);
				sendJson(exchange, new JSONObject().put("status", 200).put("header", "OK"));
			}
			break;
		case "/register_token":
			devices.add(params);
			sendJson(exchange, new JSONObject().put("status", 200).put("header", "OK").put("response", new JSONObject(params)));
			break;
		case "/answer":
			answers.add(params);
			sendJson(exchange, new JSONObject().put("status", 200).put("header", "OK"));
			break;
		case "/ads":
			if (!params.containsKey("zone")) {
				sendJson(exchange, new JSONObject(ads.getJSONObject("interstitial").toString()).put("status", "OK"));
			} else {
				String expiration = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
						.format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
				JSONObject video = new JSONObject(ads.getJSONObject("video").toString()).put("dateExpiration", expiration);
				sendJson(exchange, new JSONObject().put("header", new JSONObject().put("status", "OK"))
						.put("response", new JSONObject().put("Videos", video)));
			}
			break;
		default:
			byte[] file = path.startsWith("/files/") ? read("files/" + path.substring(7)) : null;
			if (file == null) {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", file);
			}
		}
	}

	private static long number(Map<String, String> params, String name) {
		try {
			return Long.parseLong(params.getOrDefault(name, "-1"));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The fields of a query string or form body; a repeated field keeps its first value. */
	private static Map<String, String> parseForm(String form, Charset charset) {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int equals = pair.indexOf('=');
				String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), charset);
				params.putIfAbsent(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), charset));
			}
		}
		return params;
	}

	private static void sendJson(HttpExchange exchange, JSONObject body) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
