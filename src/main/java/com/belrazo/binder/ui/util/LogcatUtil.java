package com.belrazo.binder.ui.util;

import com.belrazo.util.IOUtilsCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogcatUtil {

	/**
	 * Opens the file in overwrite mode, so earlier contents are lost. dumpLogcat closes the stream
	 * it is given.
	 */
	public static void fetch(File file) throws IOException {
		dumpLogcat(new FileOutputStream(file, false));
	}

	/**
	 * Dumps the logcat in time format, debug level and above, to an output stream
	 * and closes the stream afterwards.
	 * 
	 * @param out
	 *            output stream
	 * @throws java.io.IOException
	 */
	private static void dumpLogcat(OutputStream out) throws IOException {
		Process process = null;
		byte[] buffer = new byte[1024 * 2];
		InputStream is = null;
		int read;
		try {
			// -d dumps the current buffer and exits, so the read loop ends. -v time adds
			// timestamps, and *:D keeps debug level and above for every tag.
			process = Runtime.getRuntime().exec("logcat -d -v time *:D");
			is = process.getInputStream();
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} finally {
			// close the stream
			IOUtilsCompat.closeQuietly(is);
			IOUtilsCompat.closeQuietly(out);
		}
	}
}
