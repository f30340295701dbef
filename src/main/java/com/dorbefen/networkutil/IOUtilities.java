package com.dorbefen.networkutil;

import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and stream helpers for the download cache on external storage.
 */
public class IOUtilities {
	private static final String LOG_TAG = "IOUtilities";
	private static final int IO_BUFFER_SIZE = 4 * 1024;

	/**
	 * A file or folder under the external storage root.
	 */
	public static File getExternalFile(String file) {
		return new File(Environment.getExternalStorageDirectory(), file);
	}

	/**
	 * Deletes the files in the folder (under external storage) last modified more than expireTime ms ago.
	 */
	public static void removeOldFiles(String dirstr, long expireTime) {
		File[] files = getExternalFile(dirstr).listFiles();
		if (files == null) {
			return;
		}
		long now = System.currentTimeMillis();
		for (File f : files) {
			if (f.isFile() && now - f.lastModified() > expireTime) {
				f.delete();
			}
		}
	}

	/**
	 * The md5 of the string as 32 lower-case hex digits.
	 */
	public static String md5String(String s) {
		return com.lanritro.utils.Utils.md5(s);
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, "Could not close stream", e);
			}
		}
	}
}
