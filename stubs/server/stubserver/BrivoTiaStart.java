/*
 * The start: runs the app under Robolectric (its host here) against the stand-in servers on the
 * sample data (stubs/data, or the setting stubs.data). It launches BrivoTiaActivity, then the News
 * tab's screen from that tab's Intent, prints what they show and writes screenshots under target/.
 * Run: mvn -B -q test -Dtest=BrivoTiaStart -Dtest.output.redirect=false
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorbefen.brivotia.BrivoTiaActivity;
import com.dorbefen.brivotia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrivoTiaStart {

	@Test
	public void start() throws Exception {
		StubServer.start();
		BrivoTiaActivity launcher = Robolectric.buildActivity(BrivoTiaActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) launcher.findViewById(R.id.tab_bar);
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			labels.append(i == 0 ? "" : " | ").append(((TextView) tabs.getChildAt(i)).getText());
		}
		System.out.println("Tabs: " + labels);
		screenshot(launcher, "brivotia-launcher.png");

		android.content.Intent newsTab = launcher.getTabIntent(0);
		Activity news = Robolectric.buildActivity(
				Class.forName(newsTab.getComponent().getClassName()).asSubclass(Activity.class), newsTab).setup().get();
		ListView list = (ListView) news.findViewById(R.id.listing);
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && list.getAdapter().getCount() <= 1) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		System.out.println("News: " + text(news, R.id.news_china_trade)
				+ " — " + text(news, R.id.top_50) + " | " + text(news, R.id.most_commented) + " | " + text(news, R.id.most_read));
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.item_cell_title_text_view);
			if (title != null && title.getVisibility() == View.VISIBLE) {
				System.out.println("  " + title.getText());
			}
		}
		screenshot(news, "brivotia-news.png");
	}

	private static CharSequence text(Activity activity, int buttonId) {
		return ((TextView) activity.findViewById(buttonId).findViewById(R.id.btn_text)).getText();
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getPath());
	}
}
