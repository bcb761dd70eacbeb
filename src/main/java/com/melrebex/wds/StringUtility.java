/*
 * Static text and web helpers. Some scan a range for a space, a break character or a word boundary
 * and split text with CRLF. Others pull filenames and extensions from slash- or
 * backslash-separated paths, convert numbers, title-case words, detect JSON, turn HTML into a W3C
 * DOM, download linked CSS, JavaScript or raw URL content, and rewrite or prune DOM nodes. Many of
 * them catch failures, log them and return the input or a default instead of throwing.
 */
package com.melrebex.wds;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.BreakIterator;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.DomSerializer;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StringUtility {
	private static String TAG = "StringUtility";

	/**
	 * The guard requires to to exceed the text length, so the scan runs from from to the end of
	 * the text. For example, "ab cd" with 0 and 10 finds the space at index 2 and gives true,
	 * while to 4 fails the guard and gives false.
	 */
	public static boolean hasSpaceBetween(String text, int from, int to) {
		boolean retc = false;
		try {
			if (text != null && text.length() > 2 && text.length() < to &&
					from >= 0 && to > 0 && from < to) {
				int length = text.length();
				for (int i = from; i < length; i++) {
					if (i >= to) {
						break;	// return false
					}
					if (text.charAt(i) == ' ') {
						retc = true; break;
					}
				}
			}
		} catch (Exception ex) {
			WdsConfig.LOG_E(TAG, "hasSpaceBetween()=" + ex.getMessage());
		}
		return retc;
	}	// hasSpaceBetween

	/**
	 * Counts space, apostrophe, newline, tab, comma and hyphen as breaks and scans up to the
	 * smaller of to and the length. For example, "foo-bar" with 0 and 5 hits the hyphen at index 3
	 * and gives true.
	 */
	public static boolean hasWhiteSpaceBetween(String text, int from, int to) {
		boolean retc = false;
		try {
			if (text != null && text.length() > 2 && text.length() > from && from < to) {
				int length = text.length();
				for (int i = from; i < length; i++) {
					if (i >= to) {
						break;	// return false
					}
					char curChar = text.charAt(i);
					if (curChar == ' ' || curChar == '\'' || curChar == '\n' || curChar == '\t') {
						retc = true; break;
					} else
					if (curChar == ',' || curChar == '-') {
						retc = true; break;
					}
				}
			}
		} catch (Exception ex) {
			WdsConfig.LOG_E(TAG, "hasWhiteSpaceBetween()=" + ex.getMessage());
		}
		return retc;
	}	// hasWhiteSpaceBetween

	/**
	 * Searching from index 1 ignores a newline at position 0, so "a\nb" gives true and "\nab"
	 * gives false.
	 */
	public static boolean isMultiline(String text) {
		boolean retc = false;
		try {
			if (text != null && text.length() > 2) {
				int pos = text.indexOf('\n', 1);
				if (pos > 0) {
					retc = true;
				} else {
					retc = false;
				}
			}
		} catch (Exception ex) {
			WdsConfig.LOG_E(TAG, "isMultiline()=" + ex.getMessage());
		}
		return retc;
	}	// isMultiline

	/**
	 * The text between the first word boundary after from and the next boundary is replaced by
	 * CRLF. For example, "hello world" with from 2 gives boundaries 5 and 6, so the space becomes
	 * a line break. to only takes part in the guard, and a failed guard or a missing boundary
	 * returns the text unchanged.
	 */
	public static String addWordBreakBetween(String text, int from, int to) {
		String retc = text;
		try {
			if (text != null && text.length() > 2 && text.length() > to &&
					from < to && from >= 0) {
				BreakIterator boundary = BreakIterator.getWordInstance();
				boundary.setText(text);
				int last = boundary.following(from);
				if (last != BreakIterator.DONE) {
					int current = boundary.next();
					if (current != BreakIterator.DONE) {
						retc = text.substring(0, last) + "\r\n" +
								text.substring(current);
					}
				}
			}
		} catch (Exception ex) {
			WdsConfig.LOG_E(TAG, "addWordBreakBetween()=" + ex.getMessage());
		}
		return retc;
	}	// addWordBreakBetween

	/**
	 * Splits at the first break character in range. That character is dropped unless it is a
	 * hyphen, which stays on the first line, and both halves are trimmed. For example, "well-known
	 * term" with 0 and 10 gives "well-\r\nknown term".
	 */
	public static String addWordBreakAtWhiteSpace(String text, int from, int to) {
		String retc = text;
		try {
			if (text != null && text.length() > 2 && text.length() > from &&
					from < to) {
				int length = text.length();
				for (int i = from; i < length; i++) {
					if (i >= to) {
						break;	// return unchanged
					}
					char curChar = text.charAt(i);
					if (curChar == ' ' || curChar == '\'' || curChar == '\n' || curChar == '\t' || 
							curChar == ',' || curChar == '-') {
						String line1 = text.substring(0, i) + (curChar == '-'?"-":"");
						String line2 = text.substring(i + 1);
						retc = line1.trim() + "\r\n" + line2.trim();
						break;
					}
				}
			}
		} catch (Exception ex) {
			WdsConfig.LOG_E(TAG, "addWordBreakBetween()=" + ex.getMessage());
		}
		return retc;
	}	// addWordBreakAtWhiteSpace

	@SuppressLint("UseValueOf")
	public static Object convertValueToValueClass(Object value, Class<?> valueClass) {
		try {
			// Re-boxes a Number through Java primitive conversion, so Double 3.9 as Integer gives
			// 3 and Long 300 as Byte gives 44. Non-Numbers, a null class and other classes pass
			// through unchanged.
			if (valueClass != null && value instanceof Number) {
				if (valueClass == Integer.class) {
					value = new Integer(((Number)value).intValue());
				} else
				if (valueClass == Long.class) {
					value = new Long(((Number)value).longValue());
				} else
				if (valueClass == Float.class) {
					value = new Float(((Number)value).floatValue());
				} else
				if (valueClass == Double.class) {
					value = new Double(((Number)value).doubleValue());
				} else
				if (valueClass == Byte.class) {
					value = new Byte(((Number)value).byteValue());
				} else 
				if (valueClass == Short.class) {
					value = new Short(((Number)value).shortValue());
				}
			}
		} catch (Exception ex) {
			WdsConfig.LOG_E(TAG, "convertValueToValueClass()=" + ex.getMessage());
		}
		return value;
	}	// convertValueToValueClass

	/**
	 * Null, blank or unparsable input gives 0.0, while " 2.5 " is trimmed and parsed to 2.5.
	 */
	public static double convertToDouble(String value) {
		double retvalue = 0.0D;

		try {
			if (value != null && value.length() > 0) {
				String s = value.trim();
				if (s.length() > 0) {
					retvalue = Double.parseDouble(s);
				}
			}
		} catch (Exception ex) {
			WdsConfig.LOG_E(TAG, "convertToDouble()=" + ex.getMessage());
		}
		return retvalue;
	}	// convertToDouble

	/**
	 * Returns the text after the last dot, so "archive.tar.gz" gives "gz"; input with no dot comes
	 * back as is.
	 */
	public static String extensionFromPath(String filename) {
		if (filename != null && filename.length() > 2) {
			int dot = filename.lastIndexOf(".");
			if (dot >= 0) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}	// extensionFromPath

	/**
	 * A name with no dot, or whose last dot is at index 0 as in ".profile", is returned whole.
	 */
	public static String prefixFromPath(String filename) {
		if (filename != null && filename.length() > 2) {
			int dot = filename.lastIndexOf(".");
			if (dot <= 0) {
				dot = filename.length();
			}
			return filename.substring(0, dot);
		}
		return filename;
	}	// prefixFromPath

	// lastPartOfPath contains something like mypicture.gif?02:01:36
	public static String getFilenameFromLastPathPart(String lastPartOfPath) {
		String filename = lastPartOfPath;
		if (lastPartOfPath != null) {
			String[] lastPartContents = lastPartOfPath.split("\\."); // extension=gif?02:01:36

			// The last dot piece becomes the extension and the piece before it goes through
			// getFilenameFrom, with earlier pieces dropped, so "my.picture.gif" gives
			// "picture.gif". The nested call ends because that piece holds no dot.
			if (lastPartContents != null && lastPartContents.length > 1) {
				int lastPartContentLength = lastPartContents.length;
				String extension   = lastPartContents[lastPartContentLength - 1];
				String name        = getFilenameFrom(lastPartContents[lastPartContentLength - 2]);

				filename = name + "." + extension;
			}
		}
		return filename;
	}	// getFilenameFromLastPathPart

	// Gibt aus einem Pfad das Filename zurück
	public static String getFilenameFrom(String path) {
		String filename = path;
		if (path != null && path.length() > 3) {
			// Hands on the last slash or backslash segment. split drops trailing empty pieces, so
			// "dir/sub/" gives "sub".
			String[] pathContents = path.split("[\\\\/]");

			if (pathContents != null && pathContents.length > 0) {
				String lastPart = pathContents[pathContents.length - 1];
				filename = StringUtility.getFilenameFromLastPathPart(lastPart);
			}
		}
		return filename;
	}	// getFilenameFrom

	/**
	 * Uses the same slash splitting with no dot handling, so "a/b/c.txt" gives "c.txt".
	 */
	public static String getLastItemFromPath(String path) {
		String lastitem = path;
		if (path != null && path.length() > 3) {
			String[] pathContents = path.split("[\\\\/]");

			if (pathContents != null && pathContents.length > 0) {
				lastitem = pathContents[pathContents.length - 1];
			}
		}
		return lastitem;
	}	// getLastItemFromPath

	/**
	 * Splitting on single whitespace and rejoining with one space turns tabs and newlines into
	 * spaces. The listed articles are lowercased and "ag" and "ug" are uppercased, with "und" and
	 * "ag" matched only after the first word. Other words of two or more characters get their
	 * first letter raised, so "the big und small ag" gives "the Big und Small AG".
	 */
	public static String convertWordsFirstLettersToUpperCase(String text) {
		try {
			if (text != null) {
				if (text.length() > 0) {
					StringBuilder result = new StringBuilder();
					String[] words = text.split("\\s");

					int l = words.length;
					for (int w = 0; w < l; w++) {
						if (w > 0) {
							result.append(" ");
						}
						if (words[w].length() > 1) {
							String word = words[w];

							if ((w > 0 && word.equalsIgnoreCase("und")) || word.equalsIgnoreCase("and") || 
									word.equalsIgnoreCase("et") || word.equalsIgnoreCase("dem") || word.equalsIgnoreCase("die") ||
									word.equalsIgnoreCase("das") || word.equalsIgnoreCase("der") || word.equalsIgnoreCase("the") || word.equalsIgnoreCase("den")) {
								result.append(word.toLowerCase(Locale.US));
							} else
								if ((w > 0 && word.equalsIgnoreCase("ag")) || word.equalsIgnoreCase("ug")) {
									result.append(word.toUpperCase(Locale.US));
								} else {
									result.append(Character.toUpperCase(words[w].charAt(0)) + words[w].substring(1));
								}
						} else {
							result.append(words[w]);
						}
					}
					return result.toString();
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "convertWordsFirstLettersToUpperCase() " + ex.getMessage());
		}
		return "";
	}	// convertWordsFirstLettersToUpperCase

	/**
	 * True exactly when getJSONObjectFrom yields an object, so this inherits its brace rule and
	 * its bracket stripping.
	 */
	public static boolean isThisJSONString(String text) {
		return StringUtility.getJSONObjectFrom(text) != null;
	}	// isThisJSONString

	/**
	 * Requires both braces. One leading [ and one trailing ] are stripped, so [{"a":1}] parses as
	 * its object, and a parse failure gives null.
	 */
	public static JSONObject getJSONObjectFrom(String text) {
		JSONObject   found = null;

		if (text != null) {
			try {
				String s = text.trim();
				if (!s.isEmpty() && s.length() >= 2 && s.contains("{") && s.contains("}")) {
					if (s.startsWith("[")) { s = s.substring(1).trim(); }
					if (s.endsWith("]"))   { s = s.substring(0, s.length() - 1).trim(); }
					found = new JSONObject(s);
				}
			} catch (Exception ex) { Log.e(TAG, "getJSONObjectFrom() " + ex.getMessage()); }
		}
		return found;
	}	// getJSONObjectFrom

	/**
	 * Only ParserConfigurationException is caught, and it yields null.
	 */
	public static Document cleanHtmlDocument(String html) {
		Document document = null;
		try {
			HtmlCleaner cleaner = new HtmlCleaner();
			TagNode tagNode = cleaner.clean(html);
			tagNode.setDocType(null);

			CleanerProperties props = new CleanerProperties();
			DomSerializer domSerializer = new DomSerializer(props);
			document = domSerializer.createDOM(tagNode);
		} catch(ParserConfigurationException ex){
			Log.e(TAG, "cleanHtmlDocument() Exception=" + ex.getMessage());
		}
		return document;
	}	// cleanHtmlDocument

	/**
	 * Fetches each link typed text/css whose media is empty or contains all or screen, or any
	 * media when parseforallmedia is set. An IOException from any fetch ends the walk and returns
	 * what was collected so far.
	 */
	public static String parseCSSFrom(org.jsoup.nodes.Document doc,boolean parseforallmedia) {
		StringBuilder text = new StringBuilder();
		try {
			Elements ex_css = doc.select("link");
			int i = 0;
			boolean alreadyFound = false;
			while (i < ex_css.size()) {
				if (ex_css.get(i).attr("type").equalsIgnoreCase("text/css")) {
					String link = ex_css.get(i).attr("abs:href");
					String media = ex_css.get(i).attr("media");
					if (parseforallmedia || media == null || media.isEmpty() || media.contains("all")||media.contains("screen")) {

						Connection conn = Jsoup.connect(link);
						if (conn != null) {
							conn.ignoreContentType(true);
							conn.timeout(60000);
							org.jsoup.nodes.Document docCSS = conn.get();
							if (docCSS.hasText()) {
								String css = docCSS.text();
								// 250 * 1024 is 256000 characters. The first stylesheet is always
								// kept, and a later one that brings the total to that limit stops
								// the loop, for example 200000 collected plus 60000.
								if ((css.length() + text.length()) >= (250 * 1024) && alreadyFound) {
									break;
								}
								alreadyFound = true;
								text.append(css);
							}
						}
					}
				}
				i++;
			}
		} catch (IOException ex) {
			Log.e(TAG, "parseCSSFrom() Exception=" + ex.getMessage());
		}
		return text.toString();
	}	// parseCSSFrom

	/**
	 * Returns an empty string when FileUtility.isThisURL rejects the address or connecting fails;
	 * a failure mid-read keeps the chunks already appended.
	 */
	public static String catchFromOnlineSource(String urlAddress) {
		StringBuilder retc = new StringBuilder();
		try{
			if (FileUtility.isThisURL(urlAddress)) {
				URLConnection con = new URL(urlAddress).openConnection();
				InputStream is = con.getInputStream();
				if (is != null) {
					try {
					byte[] buffer = new byte[4096];
					int length; 
					while ((length = is.read(buffer, 0, buffer.length)) > 0) {
						// ISO-8859-1 maps each byte to one character, so decoding each 4096-byte
						// chunk on its own never splits a character.
						String data = new String(buffer, 0, length, "ISO-8859-1");
						retc.append(data);
					}
					} finally {
						is.close();
					}
				}
			}
		} catch (IOException ex) { 
			Log.e(TAG, "catchFromOnlineSource() IOException exception: " + ex.getMessage() + " URL=" + urlAddress); 
			ex.printStackTrace();
		}
		return retc.toString();
	}	// catchFromOnlineSource

	/**
	 * Uses the same walk and cap as parseCSSFrom for script elements typed text/javascript;
	 * scripts without a type attribute are skipped.
	 */
	public static String parseJavascriptFrom(org.jsoup.nodes.Document doc) {
		StringBuilder text = new StringBuilder();
		try {
			Elements ex_js = doc.select("script");
			int i = 0;
			boolean alreadyFound = false;
			while (i < ex_js.size()) {
				if (ex_js.get(i).attr("type").equalsIgnoreCase("text/javascript")) {
					String link = ex_js.get(i).attr("abs:src");
					// inline scripts have no source address
					Connection conn = link.isEmpty() ? null : Jsoup.connect(link);
					if (conn != null) {
						conn.ignoreContentType(true);
						conn.timeout(60000);
						org.jsoup.nodes.Document docJS = conn.get();
						if (docJS.hasText()) {
							String js = docJS.text();
							if ((js.length() + text.length()) >= (250 * 1024) && alreadyFound) {
								break;
							}
							alreadyFound = true;
							text.append(js);
						}
					}
				}
				i++;
			}
		} catch (IOException ex) { System.out.println(TAG + "parseJavascriptFrom() Exception=" + ex.getMessage()); }
		return text.toString();
	}	// parseJavascriptFrom

	/**
	 * Composes the named attribute with baseAddress in place. Values containing "javascript:",
	 * "http" (which covers https) or the base address are skipped, and nothing changes if
	 * isThisURL rejects baseAddress.
	 */
	public static void setRelativeAddressIn(NodeList nodeList, String attrName, String baseAddress) {
		if (FileUtility.isThisURL(baseAddress)) {
			for (int i = 0; i < nodeList.getLength(); ++i) {
				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					NamedNodeMap attr = node.getAttributes();
					if (attr != null) {
						Node nattr = attr.getNamedItem(attrName);
						if (nattr != null && nattr.getNodeValue() != null) {

							String path = nattr.getNodeValue();
							if (!path.contains("javascript:") && !path.contains("http") && !path.contains(baseAddress)) {
								String abs = FileUtility.composeFilePath(baseAddress, path);
								nattr.setNodeValue(abs);
							}
						}
					}
				}
			}
		}
	}	// setRelativeAddressIn

	/**
	 * A match is removed with its whole subtree. Otherwise the children are visited last to first,
	 * because the live NodeList shifts after each removal. A start node that can match needs a
	 * parent. For example, a Document with ELEMENT_NODE and "script" loses every script element.
	 */
	public static void removeNodeRecursively(Node node, short nodeType, String name){
		if( node.getNodeType() == nodeType && (name == null ||
				node.getNodeName().equals(name))) {
			node.getParentNode().removeChild(node);
		} else {
			// Visit the children  
			NodeList list = node.getChildNodes();
			for(int i=list.getLength()-1; i>=0; i--) {
				removeNodeRecursively( list.item(i), nodeType, name );
			}
		}
	}	// removeNodeRecursively

	/**
	 * Only the first occurrence is removed, so "aXbX" minus "X" gives "abX".
	 */
	public static void deleteInStringBuilder(StringBuilder builder, String text) {
		int length = text.length();
		int index = builder.indexOf(text);
		if (index >= 0) {
			builder.delete(index, index + length);
		}
	}

}
