/*
 * Stand-in for the app maker's content server, which can't be had: its SOAP web service (ws.asmx)
 * and its content folder (images, video, audio, localdb). One JDK HttpServer that does the work
 * from a data folder:
 *   server.properties     apikey, password, idapp, version (the database version the login
 *                         advertises), copyright; re-read on every call, and a system property
 *                         contentserver.<key> overrides a key (e.g. -Dcontentserver.version=2)
 *   tables/<table>.json   one JSON array of rows per table (dbpoi, dbstory, dbphoto, dbaddress,
 *                         dbmenulist, dbmenu, dbmarketing, dbibeacons, dbfilemanager); keys are
 *                         the public field names of the app's record classes
 *   content/<folder>/     files served at <base>/content/<folder>/<file> (images, video, audio, localdb)
 *   www/                  any other GET, e.g. /rss.xml
 * It also serves the map route service's stand-in (Directions) on /maps/api/directions/xml.
 * Start: java -cp target/classes contentserver.ContentServer [port (8089) [data folder]]
 * The app's base URL is then http://localhost:<port>/wsmobile ; in a test: ContentServer.start(port, dir).
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers the app's SOAP calls and file requests from the data folder: start routes each path
 * prefix to a handler, soap takes the first element under the envelope Body as the call and its
 * child elements as parameters, and answer builds that call's JSON from the table files. newer
 * cuts a table's rows down to those the client's idversions lacks or holds at a lower version, and
 * nest hangs child-table rows on their parents by a shared id. The JSON goes back as escaped ASCII
 * inside jsondata, while any exception, such as an unknown method or a failed login, becomes a 500
 * SOAP fault. file serves only regular files whose canonical path lies under its root, and only to
 * GET. Json reads the tables with key order kept and literals other than null held as Raw text,
 * and write leaves out keys whose value is null.
 */
public final class ContentServer {

	static final String BASE = "/wsmobile";
	static final String[] FOLDERS = {"images", "video", "audio", "localdb", ""};
	static final String SOAPNS = "http://schemas.xmlsoap.org/soap/envelope/";

	private final File data;
	private final SecureRandom random = new SecureRandom();

	private ContentServer(File data) {
		this.data = data;
	}

	/** Starts the server on the port (0 = any free one) with the given data folder; stop it with stop(0). */
	public static HttpServer start(int port, File dataFolder) throws IOException {
		ContentServer cs = new ContentServer(dataFolder.getAbsoluteFile());
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext(BASE + "/ws.asmx", cs::soap);
		server.createContext(BASE + "/content/", ex -> cs.file(ex, new File(cs.data, "content"), (BASE + "/content/").length()));
		server.createContext(Directions.PATH, Directions::handle);
		server.createContext("/", ex -> cs.file(ex, new File(cs.data, "www"), 1));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "contentserver");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		log("listening on http://localhost:" + server.getAddress().getPort() + BASE + " with data " + cs.data);
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, new File(args.length > 1 ? args[1] : "stubs/contentserver/data"));
	}

	// ---------------------------------------------------------------- SOAP

	private void soap(HttpExchange ex) throws IOException {
		String method = "?";
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, 405, "text/plain", "POST a SOAP envelope here\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element call = null;
			try (InputStream in = ex.getRequestBody()) {
				Element body = child(f.newDocumentBuilder().parse(in).getDocumentElement(), "Body");
				call = body == null ? null : child(body, null);
			}
			String action = ex.getRequestHeaders().getFirst("SOAPAction");
			method = call != null ? call.getLocalName() : action == null ? "" : action.replace("\"", "").replaceAll(".*/", "");
			String ns = call != null && call.getNamespaceURI() != null ? call.getNamespaceURI() : "http://tempuri.org/";
			Map<String, String> params = new LinkedHashMap<>();
			for (Node n = call == null ? null : call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent());
			}
			log("SOAP " + method + " " + shorten(params.toString()));
			String json = answer(method, params);
			if (json == null) throw new IllegalArgumentException("Unknown method: " + method);
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAPNS + "\"><soap:Body>"
					+ "<" + method + "Response xmlns=\"" + xmlEscape(ns) + "\"><" + method + "Result><status>ok</status><message>ok</message>"
					+ "<jsondata>" + xmlEscape(ascii(json)) + "</jsondata></" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
			log("  -> " + shorten(json));
			send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.US_ASCII));
		} catch (Exception e) {
			log("  -> SOAP fault: " + e);
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAPNS + "\"><soap:Body><soap:Fault>"
					+ "<faultcode>soap:Client</faultcode><faultstring>" + xmlEscape(ascii(method + ": " + e.getMessage())) + "</faultstring>"
					+ "</soap:Fault></soap:Body></soap:Envelope>";
			send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.US_ASCII));
		}
	}

	/** The JSON for one call, or null for an unknown method. */
	private String answer(String method, Map<String, String> p) throws IOException {
		switch (method) {
		case "Copyright":
			return conf("copyright", "(c) content-server stand-in");
		case "ServiceLoginExtended":
			if (!conf("apikey", "").equals(p.get("apikey")) || !conf("password", "").equals(p.get("pw"))) {
				throw new IllegalArgumentException("Login failed: wrong apikey or password");
			}
			byte[] b = new byte[16];
			random.nextBytes(b);
			StringBuilder token = new StringBuilder();
			for (byte x : b) token.append(String.format("%02x", x));
			return "{\"token\":\"" + token + "\",\"idapp\":" + Integer.parseInt(conf("idapp", "9").trim())
					+ ",\"version\":" + Integer.parseInt(conf("version", "1").trim()) + "}";
		case "ServiceLogout":
			return "{\"status\":\"ok\"}";
		case "GetBeacons":
			return json(table("dbibeacons"));
		case "GetMenuLists":
			return json(nest(newer(table("dbmenulist"), "idmenulist", p), "idmenulist", "items", "dbmenu"));
		case "GetNewPOI":
			List<Map<String, Object>> pois = newer(table("dbpoi"), "idpoi", p);
			nest(pois, "idpoi", "storyitems", "dbstory");
			nest(pois, "idpoi", "photoitems", "dbphoto");
			return json(nest(pois, "idpoi", "addressitems", "dbaddress"));
		case "GetNewMenuItems":
			return json(newer(table("dbmenu"), "idmenu", p));
		case "GetMarketingItems":
			return json(newer(table("dbmarketing"), "idmarketing", p));
		case "GetFMUpdates":
			return json(newer(table("dbfilemanager"), "idfm", p));
		case "GetImageFiles":
			return "{\"images\":" + json(files("images", n -> true)) + "}";
		case "GetPackageFiles":
			return "{\"packages\":" + json(files("localdb", n -> n.endsWith(".zip") && !n.endsWith(".sqlite.zip"))) + "}";
		default:
			return null;
		}
	}

	private String conf(String key, String def) throws IOException {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(new File(data, "server.properties"))) {
			props.load(in);
		}
		return System.getProperty("contentserver." + key, props.getProperty(key, def));
	}

	/** The rows of a table file; sizes of the files they name are taken from the content folder. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> table(String name) throws IOException {
		File f = new File(data, "tables/" + name + ".json");
		if (!f.isFile()) return new ArrayList<>();
		List<Map<String, Object>> rows = (List<Map<String, Object>>) new Json(Files.readString(f.toPath(), StandardCharsets.UTF_8)).value();
		for (Map<String, Object> row : rows) {
			for (String[] pair : new String[][] {{"filename", "filesize"}, {"iconfilename", "iconsize"}, {"iconname", "iconsize"}}) {
				File file = row.containsKey(pair[1]) && row.get(pair[0]) instanceof String ? content((String) row.get(pair[0])) : null;
				if (file != null) row.put(pair[1], new Raw(Long.toString(file.length())));
			}
		}
		return rows;
	}

	private File content(String name) {
		for (String folder : FOLDERS) {
			File f = new File(data, "content/" + folder + "/" + name);
			if (!name.isEmpty() && !name.contains("/") && f.isFile()) return f;
		}
		return null;
	}

	/** Rows that the client lacks or holds at an older version, from its list in parameter idversions. */
	private static List<Map<String, Object>> newer(List<Map<String, Object>> rows, String idKey, Map<String, String> p) {
		Map<Long, Long> held = new HashMap<>();
		// Only each entry's id and version are read, so the other keys it holds don't matter.
		Matcher m = Pattern.compile("\\{([^{}]*)\\}").matcher(p.getOrDefault("idversions", ""));
		while (m.find()) {
			Long id = number(m.group(1), "id");
			Long version = number(m.group(1), "version");
			if (id != null) held.put(id, version == null ? 0L : version);
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			Long id = number(row.get(idKey));
			Long version = number(row.get("version"));
			if (id != null && (!held.containsKey(id) || held.get(id) < (version == null ? 0L : version))) out.add(row);
		}
		return out;
	}

	private static Long number(String obj, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?\\s*(-?\\d+)").matcher(obj);
		return m.find() ? Long.valueOf(m.group(1)) : null;
	}

	private static Long number(Object value) {
		try {
			return value == null ? null : Long.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Adds to each row, under key, the rows of the child table whose linkKey matches. */
	private List<Map<String, Object>> nest(List<Map<String, Object>> rows, String linkKey, String key, String childTable) throws IOException {
		List<Map<String, Object>> children = table(childTable);
		for (Map<String, Object> row : rows) {
			List<Object> items = new ArrayList<>();
			for (Map<String, Object> c : children) {
				if (number(c.get(linkKey)) != null && number(c.get(linkKey)).equals(number(row.get(linkKey)))) items.add(c);
			}
			if (!items.isEmpty()) row.put(key, items);
		}
		return rows;
	}

	private List<Map<String, Object>> files(String folder, Predicate<String> filter) {
		String[] names = new File(data, "content/" + folder).list();
		List<Map<String, Object>> out = new ArrayList<>();
		if (names == null) return out;
		Arrays.sort(names);
		for (String n : names) {
			File f = new File(data, "content/" + folder + "/" + n);
			if (f.isFile() && filter.test(n)) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("name", n);
				item.put("size", new Raw(Long.toString(f.length())));
				out.add(item);
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- files

	private void file(HttpExchange ex, File root, int skip) throws IOException {
		String raw = ex.getRequestURI().getRawPath();
		File f;
		try {
			f = new File(root, URLDecoder.decode(raw.substring(Math.min(skip, raw.length())), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			f = null;
		}
		boolean inside = f != null && f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
		if (!"GET".equals(ex.getRequestMethod())) {
			send(ex, 405, "text/plain", "GET only\n".getBytes(StandardCharsets.US_ASCII));
		} else if (!inside || !f.isFile()) {
			send(ex, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.US_ASCII));
		} else {
			ex.getResponseHeaders().set("Content-Type", mime(f.getName()));
			ex.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
			try (OutputStream out = ex.getResponseBody()) {
				Files.copy(f.toPath(), out);
			}
			log("GET " + raw + " -> 200, " + f.length() + " bytes");
			return;
		}
		log(ex.getRequestMethod() + " " + raw + " -> " + ex.getResponseCode());
	}

	static String mime(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "gif": return "image/gif";
		case "bmp": return "image/bmp";
		case "tif": case "tiff": return "image/tiff";
		case "mp4": case "m4v": return "video/mp4";
		case "3gp": return "video/3gpp";
		case "mpg": return "video/mpeg";
		case "webm": return "video/webm";
		case "avi": return "video/x-msvideo";
		case "mp3": return "audio/mpeg";
		case "ogg": return "audio/ogg";
		case "wav": return "audio/wav";
		case "m4a": case "m4r": return "audio/mp4";
		case "mid": return "audio/midi";
		case "zip": return "application/zip";
		case "xml": return "text/xml; charset=utf-8";
		case "json": return "application/json";
		case "html": case "htm": return "text/html; charset=utf-8";
		case "txt": case "sql": return "text/plain; charset=utf-8";
		default: return "application/octet-stream";
		}
	}

	// ---------------------------------------------------------------- helpers

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
		}
		return null;
	}

	static String xmlEscape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Non-ASCII as JSON \\uXXXX, so the envelope is pure ASCII. */
	private static String ascii(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (c < 127) sb.append(c);
			else sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	private static String shorten(String s) {
		return s.length() > 300 ? s.substring(0, 300) + "...(" + s.length() + " chars)" : s;
	}

	static void log(String s) {
		System.out.println("[contentserver] " + s);
	}

	// ---------------------------------------------------------------- minimal JSON

	/** A number or literal, kept as written. */
	record Raw(String text) {
		@Override
		public String toString() {
			return text;
		}
	}

	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		write(v, sb);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(Object v, StringBuilder sb) {
		if (v instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				if (e.getValue() == null) continue;   // never send JSON null
				sb.append(sep);
				write(e.getKey(), sb);
				sb.append(':');
				write(e.getValue(), sb);
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			String sep = "";
			for (Object o : (List<Object>) v) {
				sb.append(sep);
				write(o, sb);
				sep = ",";
			}
			sb.append(']');
		} else if (v instanceof String) {
			sb.append('"');
			for (char c : ((String) v).toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		} else {
			sb.append(v);
		}
	}

	/** Reads objects, arrays, strings and literals; objects keep their key order. */
	static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				while (skip() != '}') {
					String k = string();
					skip();
					expect(':');
					m.put(k, value());
					if (skip() == ',') i++;
				}
				i++;
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				while (skip() != ']') {
					l.add(value());
					if (skip() == ',') i++;
				}
				i++;
				return l;
			}
			if (c == '"') return string();
			int start = i;
			while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
			String text = s.substring(start, i);
			return "null".equals(text) ? null : new Raw(text);
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			for (char c; (c = s.charAt(i++)) != '"'; ) {
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				c = s.charAt(i++);
				switch (c) {
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
				default: sb.append(c);
				}
			}
			return sb.toString();
		}

		private char skip() {
			while (Character.isWhitespace(s.charAt(i))) i++;
			return s.charAt(i);
		}

		private void expect(char c) {
			if (s.charAt(i++) != c) throw new IllegalArgumentException("JSON: expected " + c + " at " + (i - 1));
		}
	}
}
