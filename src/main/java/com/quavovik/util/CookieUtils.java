package com.quavovik.util;

import android.webkit.CookieManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CookieUtils {

	/**
	 * Joins entries as "a=1; b=2" in map iteration order. An empty map gives "".
	 */
	public static String toCookieHeader(Map<String, String> cookies) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : cookies.entrySet()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(e.getKey() + "=" + e.getValue());
		}
		return sb.toString();
	}
	
	public static Map<String, String> getSiteCookies() {
		String url = "http://www.community.example";
		return getCookiesFor(url);
	}
	
	/**
	 * Each token is trimmed and cut at its first "=", so a value may itself contain "=". A
	 * repeated name keeps its last value; a token without "=" is skipped. No cookies gives an empty
	 * map.
	 */
	public static Map<String, String> getCookiesFor(String url) {
		Map<String, String> cookies = new HashMap<String, String>();
		String cookieStr = CookieManager.getInstance().getCookie(url);
		if (cookieStr != null) {
			List<String> cookieList = StringUtils.splitToList(cookieStr, ";");
			for (String cookie : cookieList) {
				int pos = cookie.indexOf("=");
				if (pos < 0) {
					continue;
				}
				cookies.put(cookie.substring(0, pos), cookie.substring(pos+1));
			}
		}
		return cookies;
	}
	
	public static String getSiteCookie(String key) {
		return getSiteCookies().get(key);
	}

}
