/*
 * Stand-in for Google's Directions web service (XML answer), a routing server that can't be had
 * here. It knows no roads: the route runs straight from the origin through the waypoints, in the
 * given order, to the destination, one step per straight segment. Each step holds start_location,
 * polyline/points (the segment's two points in the encoded-polyline format) and end_location.
 * ContentServer.start serves it on /maps/api/directions/xml, for GET and POST.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Directions {

	static final String PATH = "/maps/api/directions/xml";

	private Directions() {
	}

	static void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> params = new HashMap<>();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		List<double[]> points = new ArrayList<>();
		String xml;
		try {
			points.add(point(params.get("origin")));
			String waypoints = params.getOrDefault("waypoints", "").replaceFirst("^optimize:true\\|?", "");
			for (String w : waypoints.split("\\|")) {
				if (!w.isEmpty()) points.add(point(w));
			}
			points.add(point(params.get("destination")));
			StringBuilder steps = new StringBuilder();
			for (int i = 1; i < points.size(); i++) {
				double[] a = points.get(i - 1), b = points.get(i);
				steps.append("<step>").append(location("start_location", a))
						.append("<polyline><points>").append(ContentServer.xmlEscape(encode(a, b))).append("</points></polyline>")
						.append(location("end_location", b)).append("</step>");
			}
			xml = "<DirectionsResponse><status>OK</status><route><leg>" + steps + "</leg></route></DirectionsResponse>";
		} catch (RuntimeException e) {
			xml = "<DirectionsResponse><status>INVALID_REQUEST</status></DirectionsResponse>";
		}
		ContentServer.log(ex.getRequestMethod() + " " + PATH + " " + params + " -> " + xml.length() + " chars");
		ContentServer.send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
	}

	// "lat,lng"
	private static double[] point(String text) {
		String[] parts = text.split(",");
		return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
	}

	private static String location(String name, double[] p) {
		return "<" + name + "><lat>" + p[0] + "</lat><lng>" + p[1] + "</lng></" + name + ">";
	}

	/** The points in the encoded-polyline format: each value in 1e-5 degrees, as the difference to the one before. */
	private static String encode(double[]... points) {
		StringBuilder sb = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			encodeValue(lat - lastLat, sb);
			encodeValue(lng - lastLng, sb);
			lastLat = lat;
			lastLng = lng;
		}
		return sb.toString();
	}

	private static void encodeValue(long value, StringBuilder sb) {
		long v = value < 0 ? ~(value << 1) : value << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}
}
