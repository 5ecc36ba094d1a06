/*
 * Reads a whole file into memory and parses a delimited list of integers.
 */
package com.quavovik.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class FileUtils {

	public static byte[] readBytes(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		byte[] bytes = IOUtils.toByteArray(fis);
		fis.close();
		return bytes;
	}
	
	public static int[] splitToInts(String str, String delim) {
		// String.split treats delim as a regex and drops trailing empty tokens, so "1,2,3" with
		// "," gives {1, 2, 3}; an empty or non-numeric token makes ValueUtils.toInt throw
		// NumberFormatException.
		String[] arr = str.split(delim);
		int[] intArr = new int[arr.length];
		for (int i = 0; i < arr.length; i++) {
			intArr[i] = ValueUtils.toInt(arr[i]);
		}
		return intArr;
	}
}
