/*
 * Moves data between HTTP servers and a cache tree on external storage: it fetches bytes or JSON
 * with POST, saves GET responses to cache files with optional resume, reads and writes text, JSON
 * and bitmaps in the cache, and copies, checks and deletes cache entries. Paths are built by
 * getCurrentPortalCacheFileOrDirectory, which prefixes a fixed root, and most write paths first
 * call ensureCache to create the directory. Network methods send requests through
 * HttpManager.execute and consume any entity they obtained in a finally block. Most failures are
 * logged and become null or false. getInputStream and getFileOutputStream throw instead, and
 * openJSONfile wraps failures in RuntimeException.
 */
package com.dorbefen.networkutil;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only; no instance state is kept between calls.
 */
public final class ImportUtilities {
	
	private final static String LOG_TAG = "ImportUtilities";
	
	/**
	 * Private so the class cannot be instantiated.
	 */
	private ImportUtilities() {
		
	}

	// seven days in milliseconds
	private static final long EXPIRE_TIME_LIMIT = 604800000L;
	
	public static File getCurrentPortalCacheFileOrDirectory(String filepath) {
		// Joins the cache root and filepath with exactly one slash, so "images" and "/images" both
		// give "DORBEFEN_mobile/images". A null filepath throws.
		return IOUtilities.getExternalFile("DORBEFEN_mobile" + (!filepath.startsWith("/") ? "/"+filepath : filepath));
	}

	/**
	 * Builds the directory path the same way as getCurrentPortalCacheFileOrDirectory and hands it
	 * to IOUtilities.removeOldFiles with the seven-day limit.
	 */
	public static void removeOldFiles(String dirstr) {
        IOUtilities.removeOldFiles("DORBEFEN_mobile" + (!dirstr.startsWith("/") ? "/" + dirstr : dirstr), EXPIRE_TIME_LIMIT);
	}


	/**
	 * The directory and its .nomedia marker are created only when the path does not exist yet. An
	 * existing directory is returned unchanged, even if it has no marker.
	 */
	public static File ensureCache(String cachedir) throws IOException {
	    File cache = getCurrentPortalCacheFileOrDirectory(cachedir);
	    if (!cache.exists()) {
	            cache.mkdirs();
	            File nomedia = new File(cache,".nomedia");
	            nomedia.createNewFile();
	    }
	    return cache;
	}

	/**
	 * Cache filenames for downloaded URLs come from IOUtilities.md5String of the URL string.
	 */
	public static String getFilenameFromURL(String urlstr) {
	    return IOUtilities.md5String(urlstr);
	}

	/**
	 * Returns the body only for status 200. Any other status or an I/O error gives null, while a
	 * 200 with an empty body gives an empty array.
	 */
	public static byte[] httpload(String url, ArrayList<BasicNameValuePair> paramsList) {
		byte[] resultData = null;
		HttpEntity entity = null;
		// A POST is sent even when paramsList is null; the request then simply has no form entity.
		HttpPost httpPost = new HttpPost(url);
        try {
        	if  (paramsList != null) {
        		UrlEncodedFormEntity form;
				// An unsupported encoding raises UnsupportedEncodingException, an IOException,
				// which the outer catch logs.
				form = new UrlEncodedFormEntity(paramsList, "utf-8");
				httpPost.setEntity(form);
        	}
        	HttpResponse response = HttpManager.execute(httpPost);
        	int statusCode = response.getStatusLine().getStatusCode();
        	// Taken for every status, so the finally block releases the connection on each one.
        	entity = response.getEntity();
			if (statusCode == 200) {
            	InputStream is = null;
            	OutputStream tmpOut = null;
            	try {
                	is = entity.getContent();
            		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            		tmpOut = new BufferedOutputStream(byteOut, 4096);
            		IOUtilities.copy(is, tmpOut);
           			// Needed before toByteArray, because up to 4096 bytes can still sit in the
           			// BufferedOutputStream rather than in byteOut.
           			tmpOut.flush();
           			resultData = byteOut.toByteArray();
            	} catch (IOException e){
            		Log.e(LOG_TAG, "Could not load data from " + url, e);
            	} finally{
            		IOUtilities.closeStream(is);
            		IOUtilities.closeStream(tmpOut);
            	}
        	} else {
	    		Log.i(LOG_TAG, "access url="+url+" fail, status Code="+String.valueOf(response.getStatusLine().getStatusCode()));
        	}
        } catch (IOException e) {
        	Log.e(LOG_TAG, "Could not load data from " + url, e);
        } finally {
        	// Consuming the entity releases the underlying connection even after a non-200 status
        	// or a failed copy.
        	try {
        		if (entity !=null) {
        			entity.consumeContent();
        		}
        	} catch (IOException e) {
        		Log.e(LOG_TAG, "Could not load data from " + url, e);
        	}
        }
        return resultData;
	}
	
	/**
	 * Resumes into filename.tmp and renames it to filename once the body is complete. Returns
	 * false on a status other than 200, 206 or a redirect, on a redirect with no Location, or on
	 * an I/O error.
	 */
	public static boolean resumeSaveURLtoFile(String urlstr, String cachedir, String filename, Handler mesgHandler) {
		// status codes not handled below count as failure
		boolean isOK = false;
		File cache;
		try {
			cache = ensureCache(cachedir);
		} catch (IOException e) {
			return false;
		}
		// The length of the partial file is the resume offset. A missing .tmp has length 0, so the
		// request asks for "bytes=0-". With 1500 bytes already saved it asks for "bytes=1500-".
		File f = new File(cache,filename+".tmp");
        long skipByte =  f.length();

		HttpGet httpget = new HttpGet(urlstr);
		// continue the download after the bytes already in the temporary file
        httpget.setHeader("Range",  "bytes="+skipByte+"-");
        HttpEntity entity = null;
        try { 
        	HttpResponse response = HttpManager.execute(httpget);
        	int resoponseStatusCode = response.getStatusLine().getStatusCode();
        	// Taken for every status, so the finally block releases the connection on each one.
        	entity = response.getEntity();
			// A 200 means the server ignored the Range header and sends the whole body, so the
			// .tmp is overwritten rather than appended to.
			if ( resoponseStatusCode == 200 || resoponseStatusCode == 206) {
				InputStream is = null;
            	FileOutputStream os = null;
            	try {
	                is = entity.getContent();
                	// A 206 reply holds only the rest, so it is appended after the partial data
                	// already in the .tmp file. A 200 reply holds the whole body and replaces it.
                	os = new FileOutputStream(f, resoponseStatusCode == 206);
		    		IOUtilities.copy(is, os);
	                os.flush();
	                File dst = new File(cache, filename);
					// The final name appears only after the whole copy has finished, so an
					// interrupted download stays under the .tmp name for the next resume.
					f.renameTo(dst);                
	                isOK =  true;
		    	} catch (IOException e) {
            		Log.e(LOG_TAG, "on resume, (e1) Could not save file " + filename + " from " + urlstr, e);
            		isOK =  false;
            	} finally {
            		IOUtilities.closeStream(is);
            		IOUtilities.closeStream(os);
            	}
        	} else if (response.getStatusLine().getStatusCode() == 302){
        		Header[] headers = response.getHeaders("Location");
            	if (headers != null && headers.length != 0) {
            		String newUrl = headers[headers.length -1].getValue();
            		isOK = resumeSaveURLtoFile(newUrl,  cachedir,  filename,  mesgHandler);
            	} else {
            		isOK =  false;
            	}
        	} else if (response.getStatusLine().getStatusCode() == 404){
        		Log.i(LOG_TAG, "on resume, 404 not found, Could not save file " + filename + " from " + urlstr);
        		isOK =  false;
        	}
        } catch (IOException e) {
        	Log.e(LOG_TAG, "on resume, (e2) Could not save file " + filename + " from " + urlstr, e);
        	isOK =  false;
        } finally {
        	try {
        		if (entity !=null) {
        			entity.consumeContent();
        		}
        	} catch (IOException e) {
        		Log.e(LOG_TAG, "on resume, Could not save file" + filename +" from "+ urlstr , e);
        		// Returning here overrides isOK, so a failure while releasing the entity reports
        		// false even if the file was already renamed into place.
        		return false;
        	}
        }
		return isOK;
	}

	/**
	 * A plain download with no Range header. Unlike resumeSaveURLtoFile it catches Exception, so
	 * runtime errors also become false.
	 */
	public static boolean saveURLtoFile(String urlstr,String cachedir, String filename) {
		// status codes not handled below count as failure
		boolean isOK = false;
		File cache;
		try {
			cache = ensureCache(cachedir);
		} catch (IOException e) {
			Log.e(LOG_TAG, "on saveURLtoFile, (e0) Could not save file " + filename + " from " + urlstr, e);
			return false;
		}
		HttpGet httpget = new HttpGet(urlstr);
        HttpEntity entity = null;
        try {
        	HttpResponse response = HttpManager.execute(httpget);
        	// Taken for every status, so the finally block releases the connection on each one.
        	entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == 200) {
				File f = new File(cache,filename+".tmp");
				InputStream is = null;
            	FileOutputStream os = null;
            	try {
	                is = entity.getContent();
                	// Opened without append, so any leftover .tmp from an earlier resumable
                	// download is truncated and rewritten from the start.
                	os = new FileOutputStream(f);
		    		IOUtilities.copy(is, os);
	                os.flush();
	                File dst = new File(cache, filename);
					f.renameTo(dst);                
					isOK =  true;
		    	} catch (Exception e) {
            		Log.e(LOG_TAG, "on download, (e1) Could not save file " + filename + " from " + urlstr, e);
            		isOK =  false;
            	} finally {
            		IOUtilities.closeStream(is);
            		IOUtilities.closeStream(os);
            	}
        	} else if (response.getStatusLine().getStatusCode() == 302){
        		Header[] headers = response.getHeaders("Location");
            	if (headers != null && headers.length != 0) {
            		String newUrl = headers[headers.length -1].getValue();
            		// Redirects are followed recursively with the same cache directory and
            		// filename.
            		isOK = saveURLtoFile(newUrl,  cachedir,  filename);
            	} else {
            		isOK =  false;
            	}
        	} else if (response.getStatusLine().getStatusCode() == 404){
        		Log.i(LOG_TAG, "on download, 404 not found, Could not save file " + filename + " from " + urlstr);
        		isOK =  false;
        	}
        } catch (Exception e) {
        	Log.e(LOG_TAG, "on download, (e2) Could not save file " + filename + " from " + urlstr, e);
        	isOK =  false;
        } finally {
        	try {
        		if (entity !=null) {
        			entity.consumeContent();
        		}
        	} catch (Exception e) {
        		Log.e(LOG_TAG, "on download, (f) Could not save file" + filename +" from "+ urlstr , e);
        		return false;
        	}
        }
		return isOK;
	}
	
	/**
	 * No directory is created here. A missing file throws FileNotFoundException, and the caller
	 * owns and must close the returned stream.
	 */
	public static InputStream getInputStream(String cachedir, String filename) throws Exception {
	    File cache = getCurrentPortalCacheFileOrDirectory(cachedir);
	    File f = new File(cache,filename);
	    FileInputStream is = new FileInputStream(f);
	    return is;
	}
	
	/**
	 * Any exception, including a missing source, gives false. The explicit close calls are
	 * repeated by closeStream in finally, which also covers the failure paths.
	 */
	public static boolean copyfile(String sourcecachedir, String sourcefilename, String targetcachedir,
            String targetfilename){
        InputStream is =null;
        FileOutputStream fos = null;
        try {
	        is = getInputStream(sourcecachedir,sourcefilename);
	        fos =getFileOutputStream(targetcachedir,targetfilename);
	        IOUtilities.copy(is, fos);
	        fos.flush();
	        is.close();
	        fos.close();
        }catch (Exception e){
        	Log.i("copyfile", "Exception on copyfile:" + e.getMessage());
        	return false;
        }finally {
       		IOUtilities.closeStream(fos);
       		IOUtilities.closeStream(is);
       	}
        return true;
	}
	
	/**
	 * When filename contains a slash, only the directory named by its first segment is ensured.
	 * For cachedir "data" and filename "a/b.json" this creates "data/a", but for "a/b/c.json" the
	 * folder "data/a/b" must already exist.
	 */
	public static FileOutputStream getFileOutputStream(String cachedir, String filename) throws Exception{
		try {
			int slashInFilename = filename.indexOf("/");
			if (slashInFilename != -1) {
				String name = filename.substring(0, slashInFilename);
				String grepfolder = cachedir + (!name.startsWith("/") ?	"/" : "") + name; 
				ensureCache(grepfolder);
			} else {
				ensureCache(cachedir);
			}
		} catch (IOException e){
 			// An ensureCache failure is only logged. If the folder is then missing, the
 			// FileOutputStream constructor throws FileNotFoundException to the caller.
 			Log.i("getFileOutputStream", "Exception on ensureCache:" + e.getMessage());
 		}
	    File folderFile = getCurrentPortalCacheFileOrDirectory(cachedir);
	    File file = new File(folderFile,filename);
	    FileOutputStream out = new FileOutputStream(file);
	    return out;
	}

	
	/**
	 * Resolves the file inside the cache directory without creating anything, and returns null
	 * when it cannot be read.
	 */
	public static String readTextFile(String cachedir, String filename) {
	    File cache = getCurrentPortalCacheFileOrDirectory(cachedir);
	    File file = new File(cache,filename);
	    return readTextFile(file);
	}
	
	public static String readTextFile(File file) {
		String s = null;
		try {
			// A missing file throws FileNotFoundException, an IOException, so it is logged and
			// null is returned. The stream is closed by readTextFile(InputStream).
			InputStream in = new FileInputStream(file);
	    	s = readTextFile(in);
		} catch (IOException e){
			Log.e(LOG_TAG, "Could not read text file", e);
    	}
   	return s;
	}
	
	/**
	 * Always closes the given stream, even on failure. The bytes are decoded with the platform
	 * default charset, and an empty stream gives "".
	 */
	public static String readTextFile(InputStream in) {
		String s = null;
    	OutputStream out = null;
    	try {
    		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
    		out = new BufferedOutputStream(dataStream, 4096);
    		IOUtilities.copy(in, out);
    		out.flush();
    		// The flush on the line before is what moves the buffered tail into dataStream before
    		// it is decoded.
    		s = dataStream.toString();
    	} catch (IOException e){
    		Log.e(LOG_TAG, "Could not read text file", e);
    	} finally{
    		IOUtilities.closeStream(in);
    		IOUtilities.closeStream(out);
    	}
    	return s;
	}
	
	public static JSONObject readJSONObjectFile(String cacheDir, String fileName) {
		JSONObject returnObj = null;
		String text = readTextFile(cacheDir, fileName);
		try {
			// A file that is missing or cannot be read gives null text, and so a null result.
			if (text != null) returnObj = new JSONObject(text);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Could not load JSONObject from " + fileName, e);
		}
		return returnObj;
	}	

	public static JSONArray readJSONArrayFile(String cacheDir, String fileName) {
		JSONArray returnObj = null;
		String text = readTextFile(cacheDir, fileName);
		try {
			// A file that is missing or cannot be read gives null text, and so a null result.
			if (text != null) returnObj = new JSONArray(text);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Could not load JSONObject from " + fileName, e);
		}
		return returnObj;
	}	
	
	/**
	 * Sends a POST with no form, since it calls httpload with null parameters. Null is returned
	 * for a failed load and for a body that is not a JSON object.
	 */
	public static JSONObject getJsonObjFromURL(String url){
		JSONObject obj = null;
		byte[] resultData = httpload(url, null);
		if (resultData != null) {
			String jsonStrResult = null;
			try {
				// Decodes with the platform default charset.
				jsonStrResult = new String(resultData);
				obj = new JSONObject(jsonStrResult);
			} catch ( JSONException e) {
				Log.i(LOG_TAG, "JSON file corrupted "+ url, e);
			}
		}
		else {
			Log.i(LOG_TAG, "Cannot load JSONObj"+url);
		}
    	return obj;
	}
	
	/**
	 * Same as the one-argument version, but the pairs are sent as a UTF-8 form body.
	 */
	public static JSONObject getJsonObjFromURL(String url, ArrayList<BasicNameValuePair> nameValuePairs){
		JSONObject obj = null;
		byte[] resultData = httpload(url, nameValuePairs);
		if (resultData != null) {
			String jsonStrResult = null;
			try {
				jsonStrResult = new String(resultData);
				obj = new JSONObject(jsonStrResult);
			} catch ( JSONException e) {
				Log.i(LOG_TAG, "JSON file corrupted "+ url, e);
			}
		}
		else {
			Log.i(LOG_TAG, "Cannot load JSONObj"+url);
		}
    	return obj;
	}	
	
	/**
	 * Parses the body as a JSON array. A load failure or a body that is not an array gives null.
	 */
	public static JSONArray getJsonArrayFromURL(String url, ArrayList<BasicNameValuePair> nameValuePairs){
		JSONArray obj = null;
		byte[] resultData = httpload(url, nameValuePairs);
		if (resultData != null) {
			String jsonStrResult = null;
			try {
				jsonStrResult = new String(resultData);
				obj = new JSONArray(jsonStrResult);
			} catch ( JSONException e) {
				Log.i(LOG_TAG, "JSON file corrupted "+ url, e);
			}
		}
		else {
			Log.i(LOG_TAG, "Cannot load JSONObj"+url);
		}
    	return obj;
	}	
	
	/**
	 * Writes the bitmap as PNG, overwriting any file of the same name. For PNG the quality value
	 * 100 is ignored, because that format is lossless.
	 */
	public static boolean addBookCoverToCache(String cache,String filename, Bitmap bmp) {
		File cachedir;
		try {
		    cachedir = ensureCache(cache);
		} catch (IOException e) {
		    return false;
		}

		File bookCover = new File(cachedir,filename);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(bookCover);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		} catch (FileNotFoundException e) {
		    return false;
		} finally {
			IOUtilities.closeStream(fOut);
        	}

		return true;
	}

	/**
	 * Joins folder and filename with "/" before the root prefix is added, so ("covers", "x.png")
	 * checks "<root>/covers/x.png".
	 */
	public static boolean checkExist(String cacheFolderName, String filename, boolean removeOnFind) {
		String filenameInternal = cacheFolderName+"/"+filename;
		File cache = getCurrentPortalCacheFileOrDirectory(filenameInternal);
		return cache.exists();
	}

	public static long getLastModifiedTime(String cacheFolderName,String filename) {
		File cache = getCurrentPortalCacheFileOrDirectory(cacheFolderName+"/"+filename);
		// File.lastModified returns 0 when the file does not exist, so 0 also means "not cached".
		return cache.lastModified();
	}
	
	/**
	 * Deletes depth-first, because File.delete fails on a directory that still has entries. If
	 * list returns null, the directory is left in place.
	 */
	public static void remove(File d){
		if (d.isDirectory()){
			String[] children = d.list();
			if (children != null) {
				for (int i=0; i<children.length; i++) {
					String filename = children[i];
					File child = new File(d,filename);
					if (child.isDirectory()){
							remove(child);
					} else {
						if (!child.delete()) {
							Log.i("removeDir", "Unable to delete file "+child.getAbsolutePath());
						}
					}
				}
				if (!d.delete()) {
					Log.i("removeDir", "Unable to delete file "+d.getAbsolutePath());
				}
			}
		} else {
			// For a path that does not exist, delete just returns false and nothing is logged.
			d.delete();
		}
	}

	/**
	 * Any failure, including a body that is not a JSON object, is rethrown as RuntimeException,
	 * unlike the read helpers that return null. The input stream is closed in every case.
	 */
	public static JSONObject openJSONfile( InputStream in ) {
		JSONObject jsonObj = null;
		OutputStream out = null;
		try {
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 4096);
            IOUtilities.copy(in, out);
            out.flush();
            // Decoded with the platform default charset.
            String ret =  dataStream.toString();
            jsonObj= new JSONObject(ret);
        } catch ( Exception e){
        	Log.i("openJSONfile", "Exception:" + e.getMessage());
            throw new RuntimeException(e);
        } finally {
			IOUtilities.closeStream(in);
        }
	    return jsonObj ;
	}		

	
	/**
	 * Returns false when the cache directory cannot be ensured or the write fails. Any existing
	 * file is truncated and replaced.
	 */
	public static boolean saveJSONfile(String cache, String filename, JSONObject jsonObj) {
		File cachedir;
		try {
		    cachedir = ensureCache(cache);
		} catch (IOException e) {
		    return false;
		}
		// lastIndexOf creates every intermediate folder, so "users/42/profile.json" makes
		// "users/42". This differs from getFileOutputStream, which ensures only the first segment.
		if (filename.indexOf("/") != -1) {
			File checkFolder = new File(cachedir + "/" +filename.substring(0,filename.lastIndexOf("/")));
			checkFolder.mkdirs();
		}
		
		File file = new File(cachedir,filename);
		FileOutputStream fOut = null;
		try { 
			fOut = new FileOutputStream(file);
			// getBytes uses the platform default charset.
			fOut.write(jsonObj.toString().getBytes());
		} catch ( Exception e ) {
			Log.i("saveFastcaheBitmap", "Exception on write "+file.toString());
			return false;
    	} finally {
			IOUtilities.closeStream(fOut);
		}
		return true;
	}

	/**
	 * Same steps as the JSONObject overload, but the array's toString is written.
	 */
	public static boolean saveJSONfile(String cache, String filename, JSONArray jsonArray) {
		File cachedir;
		try {
		    cachedir = ensureCache(cache);
		} catch (IOException e) {
		    return false;
		}
		// All levels of a nested filename are created, as in the JSONObject overload.
		if (filename.indexOf("/") != -1) {
			File checkFolder = new File(cachedir + "/" +filename.substring(0,filename.lastIndexOf("/")));
			checkFolder.mkdirs();
		}
		
		File file = new File(cachedir,filename);
		FileOutputStream fOut = null;
		try { 
			fOut = new FileOutputStream(file);
			fOut.write(jsonArray.toString().getBytes());
		} catch ( Exception e ) {
			Log.i("saveFastcaheBitmap", "Exception on write "+file.toString());
			return false;
    	} finally {
			IOUtilities.closeStream(fOut);
		}
		return true;
	}	
	
}
