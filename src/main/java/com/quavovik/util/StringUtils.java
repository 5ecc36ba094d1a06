/*
 * String helpers for URL encoding, left padding, splitting on delimiter characters, thousands
 * grouping, and checks of a value against several candidates; most of them return null, "", empty
 * or false on null input rather than throwing.
 */
package com.quavovik.util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class StringUtils {
	
	private static Pattern BR_PATTERN = Pattern.compile("<br\\s*?\\/?>");
	private static Pattern TAG_PATTERN = Pattern.compile("<[^>]+>");
	private static Pattern NBSP_PATTERN = Pattern.compile("(?:&nbsp;)+");
	private static Pattern WHITESPACE_PATTERN = Pattern.compile("(?:\\s+)");
	
	public static String urlEncode(Object value) {
		return urlEncode(value, "UTF-8");
	}
	
	public static String urlEncode(Object value, String encoding) {
		String encoded = null;
		try {
			// A null value stays null; if encoding fails, e.g. with an unknown charset name, the
			// stack trace is printed and the plain toString() is returned.
			encoded = (value == null ? null : URLEncoder.encode(value.toString(), encoding));
		} catch (Exception e) {
			e.printStackTrace();
			encoded = value.toString();
		}
		return encoded;
	}

	public static String padLeft(String str, int size) {
		return padLeft(str, size, ' ');
	}

	public static String padLeft(String str, int size, char padChar) {
		if (str == null) {
			str = "";
		}
		if (str.length() == size) {
			return str;
		} else if (str.length() > size) {
			return str.substring(0, size);
		} else {
			int pads = size - str.length();
			StringBuilder sb = new StringBuilder(pads);
			for (int i = 0; i < pads; i++) {
				sb.append(padChar);
			}
			return sb.toString() + str;
		}
	}

	
	public static boolean equalsAny(CharSequence s, String... compares) {
		if(s != null) {
			String sstr = s.toString();
			for(String compare : compares) {
				if(sstr.equals(compare)) {
					return true;
				}
			}
		}
		return false;
	}

	
	public static String[] split(String text, String delim) {
		return split(text, delim, true);
	}
	
	public static String[] split(String text, String delim, boolean trim) {
		String[] toks = null;
		
		if(text == null) {
			toks = new String[0];
		} else {
			// Every character of delim is a separator and empty tokens never appear, so "a;;b"
			// with ";" gives two tokens; countTokens sizes the array up front.
			StringTokenizer st = new StringTokenizer(text, delim);
			toks = new String[st.countTokens()];
			for(int i=0; st.hasMoreElements(); i++) {
				toks[i] = (trim ? st.nextToken().trim() : st.nextToken());
			}
		}
		return toks;
	}
	
	public static String formatThousands(Object obj) {
		if (obj == null) {
			return null;
		}
		
		// An empty or blank value throws StringIndexOutOfBoundsException at charAt(0).
		StringBuilder sb = new StringBuilder(obj.toString().trim());
		boolean minus = false;
		
		if (sb.charAt(0) == '-') {
			minus = true;
			sb.deleteCharAt(0);
		}
		
		// Walks from the end and puts a comma before every third digit while digits remain to its
		// left, so "1234567" becomes "1,234,567" and "123" stays as it is; the sign was stripped
		// first, so no comma follows it.
		for (int i = sb.length(), cnt = 0; i >= 0; i--) {
			if (++cnt == 3 && i > 1) {
				sb.insert(i-1, ',');
				cnt = 0;
			}
		}
		
		if (minus) {
			sb.insert(0, '-');
		}
		
		return sb.toString();
	}

	
	public static List<String> splitToList(String str, String delim) {
		return splitToList(str, delim, true);
	}
	
	public static List<String> splitToList(String str, String delim, boolean trim) {
		List<String> list = new ArrayList<String>();
		if (str != null) {
			// Tokenizes the same way as split, but into a list; null gives an empty list.
			StringTokenizer st = new StringTokenizer(str, delim);
			while (st.hasMoreElements()) {
				list.add(trim ? st.nextToken().trim() : st.nextToken());
			}
		}
		return list;
	}
	
	public static boolean startsWithAny(CharSequence s, String...prefixes) {
		if(s != null) {
			String sStr = s.toString();
			for(String prefix : prefixes) {
				// Returns true at the first match; a null s or no candidates gives false.
				if(sStr.startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}
	public static boolean endsWithAny(CharSequence s, String...suffixes) {
		if(s != null) {
			String sStr = s.toString();
			for(String suffix : suffixes) {
				if(sStr.endsWith(suffix)) {
					return true;
				}
			}
		}
		return false;
	}
	

}
