/*
 * Converts objects to int or String with fallbacks, and checks emptiness across strings, arrays,
 * collections and maps.
 */
package com.quavovik.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ValueUtils {
	public static int toIntOr(Object o, int defValue) {
		try {
			// Any failure, including a null o or text such as "12a", returns defValue.
			return Integer.parseInt(o.toString());
		} catch(Exception e) {
		}
		return defValue;
	}
	
	public static String toStringOr(Object o, String defValue) {
		if(o == null) { return defValue; }
		String s = o.toString();
		return (s.length() == 0 ? defValue : s);
	}
	
	public static boolean isEmpty(Object target) {
		if (target == null) return true;
		// Only a zero-length sequence counts, so "  " is not empty; types not listed here, e.g. an
		// Integer, are never empty.
		if (target instanceof CharSequence) return "".equals(target.toString());
		if (target.getClass().isArray()) return Array.getLength(target) == 0;
		if (target instanceof Collection) return ((Collection) target).isEmpty();
		if (target instanceof Map) return ((Map) target).isEmpty();
		return false;
	}
	
	public static boolean isNotEmpty(Object target) {
		return !isEmpty(target);
	}
	
	public static int toInt(Object target) {
		// Unlike toIntOr, null or unparsable input throws.
		return Integer.parseInt(target.toString());
	}
	
}
