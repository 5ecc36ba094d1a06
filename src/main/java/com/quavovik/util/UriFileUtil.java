/*
 * Turns a uri into a readable File, using one static method and no state.
 */
package com.quavovik.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class UriFileUtil {

	/**
	 * A file: uri gives its file. Any other uri (content:) is copied to a new file in the cache
	 * dir; null when it can't be read.
	 */
	public static File getFileFromUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		try {
			// A null suffix gives the default .tmp, and createTempFile picks a unique name, so
			// repeated calls never overwrite each other.
			File file = File.createTempFile("upload", null, context.getCacheDir());
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			// Streams until the end of input, so a large file is never held whole in memory.
			IOUtils.copy(in, out);
			in.close();
			out.close();
			return file;
		} catch (Exception e) {
			// Any failure, including openInputStream throwing, is logged with the uri and becomes
			// a null result.
			Log.e("m2app", "file copy error >> " + uri, e);
			return null;
		}
	}
}
