/*
 * Wraps another output stream, passes each write straight through to it and keeps a running byte
 * total. After each write, the optional listener gets the size of that write and the new total.
 */
package com.quavovik.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream {
	private ProgressListener listener;

	/**
	 * Held as an int, so the total wraps after Integer.MAX_VALUE bytes.
	 */
	private int count;

	public CountingOutputStream(OutputStream out) {
		super(out);
	}
	
	public void setProgressListener(ProgressListener listener) {
		this.listener = listener;
	}
	
	public final void writeString(String string) throws IOException {
		if(string.length() == 0) {
			// nothing to write
			return;
		}
		
		// Each char becomes one byte holding only its low 8 bits, so characters above U+00FF do
		// not round-trip.
		byte[] buffer = new byte[string.length()];
		for (int i = 0; i < string.length(); i++) {
			buffer[i] = (byte)string.charAt(i);
		}
		write(buffer, 0, buffer.length);
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		count++;
		if (listener != null) {
			listener.onProgress(1, count);
		}
	}

	@Override
	public void write(byte[] buffer, int offset, int count)
			throws IOException {
		if (buffer == null) {
			throw new NullPointerException("buffer == null");
		}
		out.write(buffer, offset, count);
		// The parameter shadows the field, so this.count is the running total.
		this.count += count;
		if (listener != null) {
			listener.onProgress(count, this.count);
		}
	}

	public interface ProgressListener {
		void onProgress(int count, int total);
	}
}
