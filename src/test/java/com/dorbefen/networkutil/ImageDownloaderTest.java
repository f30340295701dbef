/*
 * Checks that an ImageView asked for a second, cached URL still shows that image after the
 * download for its first URL finishes late.
 */
package com.dorbefen.networkutil;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dorbefen.AppTest;
import com.dorbefen.content.ContentManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImageDownloaderTest extends AppTest {

	@Test
	public void aRecycledViewKeepsTheCachedImageItAskedForLast() throws Exception {
		String shown = "http://cms.example/images/shown.png";
		// Caching this image first lets the second download call set it at once, before any
		// waiting.
		ContentManager.downloadURLContentFromNetworkOrCache(null, shown);
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());

		ImageDownloader.download("http://cms.example/images/earlier.png", view);
		ImageDownloader.download(shown, view);
		Bitmap cached = ((BitmapDrawable) view.getDrawable()).getBitmap();
		waitFor(() -> ContentManager.isExist("http://cms.example/images/earlier.png", false));
		// Idling the main looper, sleeping, then idling again gives the late download time to post
		// its result before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertSame(cached, ((BitmapDrawable) view.getDrawable()).getBitmap());
	}
}
