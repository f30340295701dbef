/*
 * Keeps downloaded content as files in a folder under the app's cache directory and treats any
 * file older than an expiry age as gone. Age is measured from the file's last-modified time, and
 * expired files are deleted when the cache is built, when clearOldFiles runs, or when getFile or
 * hasFile meets them. putFile fills the cache by copying a stream into a file.
 */
package com.lanritro.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCache {

	private File cacheDir;
	private long mExpireTime;
	
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	/**
	 * 1 h × 60 min × 60 s × 1000 ms = 3,600,000 ms.
	 */
	private static final long FILE_EXPIRED_TIME = 1*60*60*1000; // expired after 1 hour
	
	public FileCache(Context context)
	{
		this(context, FILE_EXPIRED_TIME);		
	}
	
	public FileCache(Context context, String cacheFolder)
	{
		this(context, FILE_EXPIRED_TIME, cacheFolder);
	}
	
	public FileCache(Context context, long expireTime) {
		this(context, expireTime, "lanritro");
	}

	public FileCache(Context context, long expireTime, String cacheFolder) {
		// With the defaults this is <cache dir>/lanritro/Cache.
		cacheDir = new File(context.getCacheDir(), cacheFolder + "/Cache");
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		mExpireTime = expireTime;
		
		clearOldFiles();
	}

	public File getFile(String filename) {
		File f = new File(cacheDir, filename);
		Log.d("FileCache", "GetFile " + filename);
		if (isExpired(f, mExpireTime)) {
			Log.d("FileCache", "DeleteFile " + filename);
			f.delete();
			// Callers get null both for an expired file and for one that was never written.
			f = null;
		}
		return f;
	}
	
	public void deleteCacheFile(String filename)
	{
		File f = new File(cacheDir, filename);
		f.delete();
	}
	
	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			f.delete();
		}
	}

	private boolean isExpired(File f, long expireTime) {
		// Age equal to the limit already counts as expired: a file written at time T with a limit
		// of 3,600,000 is expired at T + 3,600,000. A missing file has lastModified 0, so it also
		// counts as expired.
		return System.currentTimeMillis() - f.lastModified() >= expireTime;
	}
	
	public void clearOldFiles()
	{
		File[] files = cacheDir.listFiles();
		if (files != null)
		{
			for (File f : files) {
				if (isExpired(f, mExpireTime)) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Overwrites any file of the same name; the input stream is not closed here.
	 */
	public void putFile(String filename, InputStream stream) {
		File f = new File(cacheDir, filename);
		Log.d("FileCache", "PutFile " + filename);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			copy(stream, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A copy cut short leaves no partial file in the cache.
			if (out != null) {
				try {
					out.close();
				} catch (IOException closeFailed) {
					closeFailed.printStackTrace();
				}
				f.delete();
			}
		}
	}

	public boolean hasFile(String filename) {
		return hasFile(filename, mExpireTime);
	}

	public boolean hasFile(String filename, long expireTime) {
		boolean result = false;

		Log.d("FileCache", "HasFile " + filename);
		File f = new File(cacheDir, filename);
		if (f.exists()) {
			if (isExpired(f, expireTime)) {
				Log.d("FileCache", "DeleteFile " + filename);
				f.delete();
			} else {
				result = true;
			}
		}
		return result;
	}

	public static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

}
