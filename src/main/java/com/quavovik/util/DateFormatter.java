/*
 * Formats a date, or the current time, with a SimpleDateFormat built fresh on each call in the
 * default locale and time zone.
 */
package com.quavovik.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
	
	public static String formatNow(String format) {
		return format(format, new Date());
	}
	
	public static String format(String format, Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(date);
	}
	
}
