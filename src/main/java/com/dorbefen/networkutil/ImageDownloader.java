package com.dorbefen.networkutil;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.dorbefen.content.ContentManager;
import com.dorbefen.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Downloads each URL once and fans the result out to every view that asked for it. At most
 * MAX_DOWNLOAD_SIZE tasks run at a time, and the rest wait in sPendingTasks.
 */
public class ImageDownloader {
	private static ConcurrentHashMap<String, DownloadImagesTask> sMap = new ConcurrentHashMap<String, DownloadImagesTask>();
	private static ConcurrentLinkedQueue<DownloadImagesTask> sPendingTasks = new ConcurrentLinkedQueue<DownloadImagesTask>();
	private static int MAX_DOWNLOAD_SIZE = 5;
	private static ConcurrentHashMap<String, DownloadImagesTask> sDownloadingTasks = new ConcurrentHashMap<String, DownloadImagesTask>();
	
	public synchronized static void download(String url, ImageView imageView){
		ImageDownloader.download(url, imageView, -1);
	}
	
	public synchronized static void download(String url, ImageView imageView, int width){
		ImageDownloader.download(url, imageView, width, -1);
	}
	
	/**
	 * A cached bitmap is set straight away and no task is made. A height of -1 means no crop. If
	 * cropping runs out of memory, the uncropped bitmap is shown instead.
	 */
	public synchronized static void download(String url, ImageView imageView, int width, int height){
		Log.d("ImageDownloader", "download: "+url + "width: "+width+";height: "+height);
		if (imageView != null){
			Bitmap bm;
			try {
				bm = ContentManager.getCachedBitmap(url, width, height, false);
				if (bm != null){
					// A pending task for an earlier URL must no longer claim this view.
					if (imageView.getTag() instanceof DownloadImagesTask){
						imageView.setTag(null);
					}
					if (height == -1){
						imageView.setImageBitmap(bm);
					}else{
						try{
							imageView.setImageBitmap(Utils.getCropTopBitmap(bm, width, height));
						}catch(OutOfMemoryError e){
							imageView.setImageBitmap(bm);
						}
					}
					return;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		
		// A view asking for a URL that is already queued or downloading joins that task, so the
		// URL is never fetched twice. The sMap entry lives until the task's background step
		// removes it, which it does under this class's lock, so the task found here still takes
		// the view.
		DownloadImagesTask task = sMap.get(url);
		if (task != null){
			task.add(imageView, width, height);
		}else{
			addTask(new DownloadImagesTask(url, imageView, width, height));
		}		
	}
	
	public static void addTask(DownloadImagesTask task){
		sMap.put(task.getUrl(), task);
		sPendingTasks.add(task);
		doWork();
	}
	
	/**
	 * Starts at most one pending task per call. onPostExecute calls this again, so the queue
	 * drains one task per finished download.
	 */
	private static void doWork(){
		if (sDownloadingTasks.size() < MAX_DOWNLOAD_SIZE){
			DownloadImagesTask task = sPendingTasks.poll();
			if (task != null){
				sDownloadingTasks.put(task.getUrl(), task);
				task.execute();
			}
		}
	}
	
	public static void cacheImageUrl(String imageUrl)
	{
		// An empty URL is never downloaded. A null view makes the download only fill the cache.
		boolean exist = imageUrl.equals("") ? false : ContentManager.isExist(imageUrl, true);
		if(!imageUrl.equals("") && !exist)
		{
			download(imageUrl, null, -1);
		}
	}
	
	public static class DownloadImagesTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
		private String mUrl;
		private ArrayList<Integer> mWidths = new ArrayList<Integer>();
		private ArrayList<Integer> mHeights = new ArrayList<Integer>();
		private ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();
		public DownloadImagesTask(String url, ImageView imageView, int width,
				int height) {
			mUrl = url;
			if (imageView != null){
				// The tag marks the newest task for this view. A recycled view that asks for
				// another URL is retagged, and the older task then skips it.
				imageView.setTag(this);
			}
			mImageViews.add(imageView);			
			mWidths.add(width);
			mHeights.add(height);
		}
		
		public void add(ImageView imageView, int width, int height){
			if(imageView != null){
				imageView.setTag(this);
			}	
			mImageViews.add(imageView);
			mWidths.add(width);
			mHeights.add(height);
		}
		
		public String getUrl(){
			return mUrl;
		}

		@Override
		protected Void doInBackground(Void... params) {
			downloadImage();
			// Removed before the bitmaps are decoded, so a request for this URL arriving after
			// this point starts a new task. download() holds the class lock while it joins a view,
			// so no view joins once the entry is gone and the lists below stay the same length.
			synchronized (ImageDownloader.class) {
				sMap.remove(mUrl);
				sDownloadingTasks.remove(mUrl);
			}
			int size = mImageViews.size();
			for (int i = 0; i < size; i++) {
				ImageView iView = mImageViews.get(i);
				if (iView == null)
					mBitmaps.add(null);
				else {
					// only load the bitmap if the view has not been reassigned to another task
					if (iView.getTag() == this) {
						try {
							mBitmaps.add(ContentManager.getCachedBitmap(mUrl,
									mWidths.get(i), mHeights.get(i)));
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							mBitmaps.add(null);
						}
					} else {
						mBitmaps.add(null);
					}
				}
			}
			return null;

		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Views, widths, heights and bitmaps are parallel lists indexed by i. The tag is
			// checked again because the view may have been reassigned while decoding ran.
			for (int i = mImageViews.size()-1; i >=0; i--) {
				Bitmap bm = mBitmaps.get(i);
				ImageView iView = mImageViews.get(i);
				if (iView == null || bm == null) {
					continue;
				} else if (iView.getTag() == this) {
					mImageViews.get(i).setImageBitmap(mBitmaps.get(i));
				}
			}
			mImageViews.clear();
			mWidths.clear();
			mBitmaps.clear();
			mHeights.clear();
			// Starts the next pending task now that this one has left sDownloadingTasks.
			doWork();
			
		}
		
		private void downloadImage(){
			ContentManager.downloadURLContentFromNetworkOrCache(null, mUrl);
		}
		
	}

}
