/*
 * Groups stateless static helpers for network state, URLs and HTML text. All patterns are compiled
 * once, and the entity map is filled once in the static initializer; after that nothing changes,
 * so the methods keep no state of their own between calls. unescapeHTML turns entities back into
 * characters using that map plus numeric codes. StringFromFlattenHTML chains script and style
 * removal, tag removal, unescapeHTML and whitespace collapsing to get plain text.
 * ParseBodyTagFromHTMLString only delegates to GetBodyTagTextFromHTMLString.
 */
package com.melrebex.wds.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// ----------------------------------------------------------
// Net
// Network state and URL / HTML string helpers
// ----------------------------------------------------------
public class Net {

	/**
	 * Log tag used by every helper in this class.
	 */
	private static final String TAG = "Net";

	// an URL needs the http(s) scheme and a host
	private static final Pattern URL_PATTERN = Pattern.compile("^https?://[^\\s/?#]+.*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	// characters kept as they are by encode(): unreserved, reserved (URL structure) and '%'
	private static final String URL_SAFE_CHARS = "-._~:/?#[]@!$&'()*+,;=%";
	/**
	 * Decimal entities take up to 7 digits and hex entities up to 6, so parseInt can never
	 * overflow. Named entities are 2 to 32 characters, so "&x;" is never matched.
	 */
	private static final Pattern ENTITY_PATTERN = Pattern.compile("&(#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6}|[a-zA-Z][a-zA-Z0-9]{1,31});");
	private static final Pattern BODY_START_PATTERN = Pattern.compile("<body[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern BODY_END_PATTERN = Pattern.compile("</body\\s*>", Pattern.CASE_INSENSITIVE);
	/**
	 * The backreference \1 makes the closing tag name match the opening one, and the reluctant .*?
	 * stops at the first matching close.
	 */
	private static final Pattern SCRIPT_STYLE_PATTERN = Pattern.compile("<(script|style)[^>]*>.*?</\\1\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern TAG_PATTERN = Pattern.compile("<[^>]*>");

	/**
	 * Lookups are case-sensitive, which is why the upper- and lower-case letter names are separate
	 * keys; "&AMP;" is not found and stays as it is.
	 */
	private static final HashMap<String, Integer> HTML_ENTITIES = new HashMap<String, Integer>();
	static {
		String[] names = { "quot", "amp", "apos", "lt", "gt", "nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect",
				"uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr", "deg", "plusmn", "sup2", "sup3", "acute", "micro", "para",
				"middot", "cedil", "sup1", "ordm", "raquo", "frac14", "frac12", "frac34", "iquest",
				"Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring", "AElig", "Ccedil", "Egrave", "Eacute", "Ecirc", "Euml",
				"Igrave", "Iacute", "Icirc", "Iuml", "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "times",
				"Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig",
				"agrave", "aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil", "egrave", "eacute", "ecirc", "euml",
				"igrave", "iacute", "icirc", "iuml", "eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide",
				"oslash", "ugrave", "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml" };
		// Codes pair with names by index, so both arrays must stay the same length or the static
		// initializer fails with an index error.
		int[] codes = { 34, 38, 39, 60, 62, 160, 161, 162, 163, 164, 165, 166, 167,
				168, 169, 170, 171, 172, 173, 174, 175, 176, 177, 178, 179, 180, 181, 182,
				183, 184, 185, 186, 187, 188, 189, 190, 191,
				192, 193, 194, 195, 196, 197, 198, 199, 200, 201, 202, 203,
				204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214, 215,
				216, 217, 218, 219, 220, 221, 222, 223,
				224, 225, 226, 227, 228, 229, 230, 231, 232, 233, 234, 235,
				236, 237, 238, 239, 240, 241, 242, 243, 244, 245, 246, 247,
				248, 249, 250, 251, 252, 253, 254, 255 };
		for (int i = 0; i < names.length; i++) {
			HTML_ENTITIES.put(names[i], codes[i]);
		}
		String[] morenames = { "OElig", "oelig", "Scaron", "scaron", "Yuml", "circ", "tilde", "ensp", "emsp", "thinsp",
				"ndash", "mdash", "lsquo", "rsquo", "sbquo", "ldquo", "rdquo", "bdquo", "dagger", "Dagger", "bull", "hellip",
				"permil", "lsaquo", "rsaquo", "euro", "trade" };
		int[] morecodes = { 338, 339, 352, 353, 376, 710, 732, 8194, 8195, 8201,
				8211, 8212, 8216, 8217, 8218, 8220, 8221, 8222, 8224, 8225, 8226, 8230,
				8240, 8249, 8250, 8364, 8482 };
		for (int i = 0; i < morenames.length; i++) {
			HTML_ENTITIES.put(morenames[i], morecodes[i]);
		}
	}

	// ----------------------------------------------------------
	// isOnline: true when there is an active, connected network
	// ----------------------------------------------------------
	public static boolean isOnline(Context context) {
		boolean retc = false;
		try {
			if (context != null) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm != null) {
					NetworkInfo info = cm.getActiveNetworkInfo();
					// With no active network, getActiveNetworkInfo returns null and the result is
					// false. A network that exists but is not yet connected also gives false.
					retc = (info != null) && info.isConnected();
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "isOnline Exception=" + ex.getMessage());
		}
		return retc;
	}

	// ----------------------------------------------------------
	// isValidURL: not empty, http(s) scheme and a host
	// ----------------------------------------------------------
	public static boolean isValidURL(String url) {
		if (url == null) return false;
		String text = url.trim();
		if (text.length() == 0) return false;
		return URL_PATTERN.matcher(text).matches();
	}

	// ----------------------------------------------------------
	// encode: percent-encode the unsafe characters (UTF-8) and
	// keep the URL structure (: / ? # & = % + @ , ; ...)
	// ----------------------------------------------------------
	public static String encode(String text) {
		if (text == null) return null;
		StringBuilder sb = new StringBuilder();
		try {
			byte[] bytes = text.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				// The code works on UTF-8 bytes, so a non-ASCII character becomes one escape per
				// byte; "ä", for example, gives "%C3%A4". A space becomes "%20".
				int b = bytes[i] & 0xff;
				char c = (char) b;
				// Because "%" is kept, an already encoded "%20" is not encoded again, but a lone
				// "%" is not escaped either.
				if ((b < 128) && (Character.isLetterOrDigit(c) || URL_SAFE_CHARS.indexOf(c) >= 0)) {
					sb.append(c);
				} else {
					sb.append('%');
					sb.append(String.format(Locale.ENGLISH, "%02X", b));
				}
			}
		} catch (UnsupportedEncodingException ex) {
			Log.e(TAG, "encode Exception=" + ex.getMessage());
			// Falls back to the unencoded input.
			return text;
		}
		return sb.toString();
	}

	// ----------------------------------------------------------
	// decode: URL-decode (UTF-8), input is returned on error
	// ----------------------------------------------------------
	public static String decode(String text) {
		if (text == null) return null;
		try {
			// URLDecoder also turns "+" into a space. A malformed escape such as "%G1" throws, and
			// the input is then returned unchanged.
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception ex) {
			Log.w(TAG, "decode Exception=" + ex.getMessage());
		}
		return text;
	}

	// ----------------------------------------------------------
	// EscapeForXML: & < > " '
	// ----------------------------------------------------------
	public static String EscapeForXML(String text) {
		// Unlike decode and encode, a null input gives an empty string, not null.
		if (text == null) return "";
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&':  sb.append("&amp;");  break;
				case '<':  sb.append("&lt;");   break;
				case '>':  sb.append("&gt;");   break;
				case '"':  sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default:   sb.append(c);        break;
			}
		}
		return sb.toString();
	}

	// ----------------------------------------------------------
	// unescapeHTML: named and numeric entities to characters;
	// unknown entities stay as they are
	// ----------------------------------------------------------
	public static String unescapeHTML(String text) {
		if (text == null) return null;
		// Without an ampersand there can be no entity, so the original string is returned and no
		// matcher is built.
		if (text.indexOf('&') < 0) return text;
		// A StringBuffer is used because Matcher.appendReplacement takes one here.
		StringBuffer sb = new StringBuffer(text.length());
		Matcher m = ENTITY_PATTERN.matcher(text);
		while (m.find()) {
			String entity = m.group(1);
			String replacement = m.group(0);
			try {
				int code = -1;
				if (entity.startsWith("#x") || entity.startsWith("#X")) {
					code = Integer.parseInt(entity.substring(2), 16);
				} else if (entity.startsWith("#")) {
					code = Integer.parseInt(entity.substring(1));
				} else if (HTML_ENTITIES.containsKey(entity)) {
					code = HTML_ENTITIES.get(entity);
				}
				// Codes beyond the Unicode range, such as "&#9999999;", and unknown names keep the
				// original entity text. "&#x41;" gives 65, which is "A".
				if (code >= 0 && Character.isValidCodePoint(code)) {
					replacement = new String(Character.toChars(code));
				}
			} catch (Exception ex) {
				Log.w(TAG, "unescapeHTML Exception=" + ex.getMessage());
			}
			// Quoting is needed because a decoded "$" or "\" would otherwise be read as a group
			// reference or escape.
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	// ----------------------------------------------------------
	// StringFromFlattenHTML: plain text of an HTML string
	// ----------------------------------------------------------
	public static String StringFromFlattenHTML(String html) {
		if (html == null) return "";
		// Scripts and styles go first, together with their content, since the tag pass alone would
		// keep their inner text as words.
		String text = SCRIPT_STYLE_PATTERN.matcher(html).replaceAll(" ");
		// Tags become a space rather than nothing, so "a<br>b" gives "a b" and not "ab".
		text = TAG_PATTERN.matcher(text).replaceAll(" ");
		// Unescaping after the tags are gone keeps "&lt;b&gt;" as literal text instead of letting
		// it be stripped as a tag.
		text = unescapeHTML(text);
		// The no-break space is replaced first because Java's \s does not match it, and the
		// collapse would otherwise leave it in place.
		text = text.replace('\u00A0', ' ').replaceAll("\\s+", " ");
		return text.trim();
	}

	// ----------------------------------------------------------
	// GetBodyTagTextFromHTMLString: inner HTML of <body>, or the
	// input when it has no body tag
	// ----------------------------------------------------------
	public static String GetBodyTagTextFromHTMLString(String html) {
		if (html == null) return "";
		Matcher start = BODY_START_PATTERN.matcher(html);
		if (!start.find()) return html;
		int to = html.length();
		Matcher end = BODY_END_PATTERN.matcher(html);
		// Closing tags are searched for only after the opening tag, so a stray "</body>" before it
		// is ignored.
		end.region(start.end(), html.length());
		while (end.find()) {
			// When no closing tag is found, the text runs to the end of the input. For example,
			// "<body class=x>Hi</body>" gives "Hi".
			to = end.start();	// the last closing tag
		}
		return html.substring(start.end(), to);
	}

	// ----------------------------------------------------------
	// ParseBodyTagFromHTMLString: body content, e.g. for text-to-speech
	// ----------------------------------------------------------
	public static String ParseBodyTagFromHTMLString(String html) {
		return GetBodyTagTextFromHTMLString(html);
	}
}
