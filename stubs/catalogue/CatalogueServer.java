/*
 * Stand-in for the catalogue web service (api.keyboard-themes.example), which can't be had here.
 * It answers get.php?Action=get_theme&include_category=N with the entries of category N in
 * catalogue.json beside it (shuffled when random=yes) and serves preview.png for any other path.
 * The app keeps its URLs: http.proxyHost and http.proxyPort point them at this server.
 */
package catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogueServer implements HttpHandler {

	private final HttpServer mServer;
	private final JSONObject mCatalogue;
	private final byte[] mPreview;

	private CatalogueServer(int port) throws Exception {
		mCatalogue = new JSONObject(new String(read("catalogue.json"), "UTF-8"));
		mPreview = read("preview.png");
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	/** Starts the server on the port that http.proxyPort names. */
	public static CatalogueServer start() throws Exception {
		return new CatalogueServer(Integer.parseInt(System.getProperty("http.proxyPort")));
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body = mPreview;
		String type = "image/png";
		if (exchange.getRequestURI().getPath().endsWith("/get.php")) {
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			JSONArray entries = new JSONArray();
			try {
				if ("get_theme".equals(query.get("Action"))) {
					JSONArray category = mCatalogue.optJSONArray(String.valueOf(query.get("include_category")));
					List<Object> list = new ArrayList<Object>();
					for (int i = 0; category != null && i < category.length(); i++) {
						list.add(category.get(i));
					}
					if ("yes".equals(query.get("random"))) {
						Collections.shuffle(list);
					}
					entries = new JSONArray(list);
				}
				body = new JSONObject().put("result", entries).toString().getBytes("UTF-8");
			} catch (Exception e) {
				throw new IOException(e);
			}
			type = "application/json";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}

	private static byte[] read(String name) throws IOException {
		InputStream in = CatalogueServer.class.getResourceAsStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
