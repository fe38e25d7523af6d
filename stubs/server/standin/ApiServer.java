// Stand-in for the app's HTTP API server (the one behind RequestURL.COMMON_URL), which can't be had.
// It runs on the JDK's com.sun.net.httpserver at 127.0.0.1 on free ports, over HTTP and over TLS with a
// certificate for the API's host that it makes once with the JDK's keytool; the app reaches it through
// the JVM proxy properties (a small tunnel answers CONNECT for https). Everything is kept in memory and every answer comes from what was sent
// before. SMS codes can't be sent: they are printed to the log, where a person or a test reads them.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Each request runs through serve, which is synchronized on the instance, so route handlers run
 * one at a time over the shared lists below. The constructor builds both servers and registers the
 * routes; start opens the ports and points the JVM's proxies and HTTPS trust at them.
 */
public class ApiServer {

	public static final int SUCCESS = 88, MESSAGE = 44, NOT_LOGGED_IN = 108;

	/** One API path; answers the data of a success envelope or throws a Refusal. */
	public interface Route {
		/**
		 * The returned value goes under the envelope's data key; a thrown Refusal sets the status
		 * code and message instead, and no data is added.
		 */
		Object handle(Call call) throws Refusal;
	}

	public static class Refusal extends Exception {
		final int code;

		public Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/**
	 * fastjson writes the public fields when a user becomes JSON and by default skips the
	 * transient ones: password, token, position and switches.
	 */
	public static class User {
		public int ID, Sex;
		public String Mobile, NickName, HeadLogo;
		/**
		 * read finds the caller by comparing token with the token header, and overwrites lat and
		 * lon from that request's position headers.
		 */
		transient String pwd, token;
		transient double lat, lon;
		public transient boolean noticesOn = true, lettersOn = true;
	}

	/** One request: its parameters matched case-insensitively, its files, and the caller. */
	public static class Call {
		/**
		 * Case-insensitive keys let routes ask for goodID, goodid or GoodID alike; read fills the
		 * query first, so a body field replaces a query field of the same name.
		 */
		public final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		public final Map<String, byte[]> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		public User user;
		public double lat, lon;
		public String version, device;

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		/**
		 * Missing or empty gives 0, which routes read as not given; spaces around a number are
		 * trimmed, but non-numeric text throws NumberFormatException, which answer does not catch
		 * since it only catches Refusal.
		 */
		public int intParam(String name) {
			String value = params.get(name);
			return value == null || value.isEmpty() ? 0 : Integer.parseInt(value.trim());
		}

		/**
		 * call.user is set only when the token header matched a stored user, so any route that
		 * calls this first refuses everyone else.
		 */
		public User me() throws Refusal {
			if (user == null)
				throw new Refusal(NOT_LOGGED_IN, "请先登录");
			return user;
		}
	}

	private static SSLContext tls;
	private final HttpServer http;
	private final HttpsServer https;
	private final ServerSocket tunnel;
	/**
	 * Keyed by lower-case path without the /api/ prefix, which is the form answer looks up.
	 */
	final Map<String, Route> routes = new HashMap<>();
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	public final JSONObject data;
	public final List<User> users = new ArrayList<>();
	public final Map<String, byte[]> uploads = new HashMap<>();
	final List<GoodApi.Good> goods = new ArrayList<>();
	final List<GoodApi.Msg> msgs = new ArrayList<>();
	final List<GoodApi.Comment> comments = new ArrayList<>();
	final List<Map<String, Object>> notices = new ArrayList<>();
	public final List<Map<String, Object>> reports = new ArrayList<>();
	/**
	 * One counter for goods, messages, comments and notices, so their ids don't collide; starting
	 * at 1 leaves 0 to mean none, as lastid 0 does in paging.
	 */
	private int nextId = 1;

	public ApiServer() throws IOException {
		// The seed path is relative, so the JVM must run from the project root.
		data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/standin/data.json")), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/", this::serve);
		tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		AppApi.register(this);
		UserApi.register(this);
		GoodApi.register(this);
		MessageApi.register(this);
	}

	/** Starts the server, points the JVM's HTTP and HTTPS proxies at it and trusts its certificate. */
	public ApiServer start() {
		http.start();
		https.start();
		// Each CONNECT client gets its own daemon thread; closing the tunnel in stop makes accept
		// throw, which ends this loop.
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket client = tunnel.accept();
					Thread connect = new Thread(() -> connect(client));
					connect.setDaemon(true);
					connect.start();
				}
			} catch (IOException closed) {
			}
		});
		accept.setDaemon(true);
		accept.start();
		proxyHere();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		return this;
	}

	/** Points the JVM's HTTP and HTTPS proxies at this server. */
	public void proxyHere() {
		// Plain HTTP goes straight to the HTTP server, and serve uses only the path of the
		// absolute URL a proxied request carries; HTTPS goes to the tunnel, because a proxied
		// https request opens with CONNECT.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
	}

	public void stop() throws IOException {
		http.stop(0);
		https.stop(0);
		tunnel.close();
	}

	/** Answers a proxy's CONNECT, whatever host it names, and joins the client to the TLS server. */
	private void connect(Socket client) {
		try (Socket in = client; Socket out = new Socket("127.0.0.1", https.getAddress().getPort())) {
			InputStream request = in.getInputStream();
			// Reads the CONNECT request byte by byte up to its blank line: last keeps the last
			// four bytes read, so it equals 0x0d0a0d0a right after CR LF CR LF. Reading unbuffered
			// leaves the TLS bytes that follow for the copy below. The named host is never looked
			// at, and an early end of stream just closes the tunnel.
			for (int last = 0, b; last != 0x0d0a0d0a; last = last << 8 | b)
				if ((b = request.read()) < 0)
					return;
			in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			// This thread copies client to server while the calling thread copies back;
			// shutdownOutput passes the client's end of stream on to the TLS server. Both sockets
			// close once the server-to-client copy ends.
			Thread up = new Thread(() -> {
				try {
					request.transferTo(out.getOutputStream());
					out.shutdownOutput();
				} catch (IOException closed) {
				}
			});
			up.setDaemon(true);
			up.start();
			out.getInputStream().transferTo(in.getOutputStream());
		} catch (IOException closed) {
		}
	}

	/** The TLS setup of both ends: the server's key and a client that trusts just that certificate. */
	private static synchronized SSLContext tls() throws IOException {
		try {
			if (tls == null) {
				Path store = Paths.get("target", "standin-tls.p12");
				char[] pass = "standin".toCharArray();
				// waitFor makes the load below see the finished file; if keytool writes nothing,
				// opening the file throws, and that IOException is passed on.
				if (!Files.exists(store))
					new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
							"-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=m.host.example",
							"-ext", "SAN=dns:m.host.example", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "standin")
							.inheritIO().start().waitFor();
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = Files.newInputStream(store)) {
					keys.load(in, pass);
				}
				KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyManagers.init(keys, pass);
				TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagers.init(keys);
				tls = SSLContext.getInstance("TLS");
				tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			}
			return tls;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void log(String format, Object... args) {
		String line = String.format(format, args);
		log.add(line);
		System.out.println("[api] " + line);
	}

	synchronized int newId() {
		return nextId++;
	}

	/** The address under which an uploaded or offered file is served. */
	String fileUrl(String name) {
		// Always an https link to the certificate's host, whatever scheme or port the request
		// used; the proxy settings bring it back here, where serve answers /files/ from uploads.
		return "https://m.host.example/files/" + name;
	}

	User userById(int id) {
		for (User u : users)
			if (u.ID == id)
				return u;
		return null;
	}

	User userByMobile(String mobile) {
		for (User u : users)
			if (u.Mobile.equals(mobile))
				return u;
		return null;
	}

	private synchronized void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		if (path.startsWith("/files/")) {
			// Images are asked for with a size suffix such as "@80" or "@250".
			String name = path.substring("/files/".length()).replaceAll("@\\d+$", "");
			body = uploads.get(name);
			type = "application/octet-stream";
			if (body == null) {
				status = 404;
				body = new byte[0];
			}
		} else {
			body = answer(exchange, path).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		// In com.sun.net.httpserver a length of 0 means chunked, so an empty body, such as a
		// missing file's 404, is announced as -1, meaning no body.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * Non-file paths always get HTTP 200 with status (code, message) and, on success, data, so
	 * failures show only in status.code. For example, /api/Good/GetGoodDetail looks up
	 * good/getgooddetail.
	 */
	private String answer(HttpExchange exchange, String path) throws IOException {
		Map<String, Object> status = new LinkedHashMap<>();
		Map<String, Object> envelope = new LinkedHashMap<>();
		envelope.put("status", status);
		Route route = routes.get(path.replaceFirst("^/api/", "").toLowerCase());
		String scheme = exchange instanceof HttpsExchange ? "https" : "http";
		// The request is read before the route check, so an unknown path still drains the body and
		// stores the caller's position.
		Call call = read(exchange);
		try {
			if (route == null)
				throw new Refusal(MESSAGE, "没有这个接口: " + path);
			Object result = route.handle(call);
			log("%s %s %s -> %d", scheme, path, call.params, SUCCESS);
			status.put("code", SUCCESS);
			status.put("message", "成功");
			// A null result is put here as well; fastjson leaves null map values out by default,
			// so such answers have no data key.
			envelope.put("data", result);
		} catch (Refusal refusal) {
			log("%s %s %s -> %d %s", scheme, path, call.params, refusal.code, refusal.getMessage());
			status.put("code", refusal.code);
			status.put("message", refusal.getMessage());
		}
		return JSON.toJSONString(envelope);
	}

	private Call read(HttpExchange exchange) throws IOException {
		Call call = new Call();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			parseForm(query, call.params);
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		// The boundary is everything after boundary=, which is 9 characters long:
		// multipart/form-data; boundary=abc gives abc. Any other non-empty body is read as a
		// URL-encoded form.
		if (contentType != null && contentType.startsWith("multipart/form-data"))
			parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), call);
		else if (body.length > 0)
			parseForm(new String(body, StandardCharsets.UTF_8), call.params);
		String token = exchange.getRequestHeaders().getFirst("token");
		for (User u : users)
			if (token != null && token.equals(u.token))
				call.user = u;
		// Missing or malformed position headers become 0 through parseDouble, and a logged-in
		// caller's stored position is overwritten on every request, zeros included.
		call.lat = parseDouble(exchange.getRequestHeaders().getFirst("hla"));
		call.lon = parseDouble(exchange.getRequestHeaders().getFirst("hlo"));
		if (call.user != null) {
			call.user.lat = call.lat;
			call.user.lon = call.lon;
		}
		call.version = exchange.getRequestHeaders().getFirst("hv");
		call.device = exchange.getRequestHeaders().getFirst("hu");
		return call;
	}

	static double parseDouble(String value) {
		try {
			return Double.parseDouble(value);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/**
	 * Splits on & before decoding, so an encoded %26 stays inside its value. For a=1&&b it stores
	 * a as 1 and b as empty and skips the empty pair; URLDecoder also turns + into a space.
	 */
	private static void parseForm(String form, Map<String, String> into) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Call call) {
		// ISO-8859-1 maps each byte to one char and back unchanged, so file bytes survive the trip
		// through String.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		// Quotes around the boundary are dropped. The piece before the first boundary and the --
		// piece after the last one have no blank line, so both are skipped.
		for (String part : text.split("--" + boundary.replace("\"", ""))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0)
				continue;
			String headers = part.substring(0, headerEnd);
			// A part starts with the CR LF after its boundary and ends with the CR LF before the
			// next one; cutting two chars drops the latter, and max keeps the end from falling
			// before the start.
			String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
			// The word boundary before name stops the name inside filename= from matching, since
			// an e precedes it there; if no name is found, the whole header text becomes the name.
			String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			// File parts keep their raw bytes; text fields are turned back into bytes and read as
			// UTF-8.
			if (headers.contains("filename="))
				call.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			else
				call.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/**
	 * Whole units by integer division: 90 minutes gives 1 hour and 3000 minutes gives 2 days; a
	 * future time gives negative minutes and so the just-now text.
	 */
	static String friendlyTime(long millis) {
		long minutes = (System.currentTimeMillis() - millis) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		return minutes / (24 * 60) + "天前";
	}

	/** Kilometres between two points. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		// Haversine on a sphere of radius 6371 km: points one degree of latitude apart come out at
		// about 111.2 km.
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
