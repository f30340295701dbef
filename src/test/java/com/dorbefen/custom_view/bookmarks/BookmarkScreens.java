package com.dorbefen.custom_view.bookmarks;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.AppTest;
import com.dorbefen.brivotia.R;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.lanritro.utils.NetworkUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.robolectric.Robolectric;

/** My favourite as More's row 3 opens it, on a tab's navigation activity; its rows as the list asks for them. */
public class BookmarkScreens {

	/** A tab activity (AppTest gives each test the app's fresh start). */
	public static NavigationBaseActivity start() throws Exception {
		return Robolectric.buildActivity(NavigationBaseActivity.class).setup().get();
	}

	/** More → My favourite. */
	public static BookmarkListView open(NavigationBaseActivity activity) {
		BookmarkListView view = new BookmarkListView(activity);
		activity.pushView(view);
		return view;
	}

	public static ListView list(NavigationBaseActivity activity) {
		return (ListView) activity.findViewById(R.id.listing);
	}

	public static View row(NavigationBaseActivity activity, int position) {
		ListView list = list(activity);
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts the rows show (the no-content message, dates, titles). */
	public static List<String> texts(NavigationBaseActivity activity) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
			View row = row(activity, i);
			TextView text = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.item_cell_title_text_view);
			if (text.getVisibility() == View.VISIBLE) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	/** Taps a date of the dates list. */
	public static void tapDate(NavigationBaseActivity activity, int position) {
		list(activity).performItemClick(row(activity, position), position, position);
	}

	/** A finger from fromX to toX on the view (a tap when they are equal), and the time a tap needs to be confirmed. */
	public static void touch(View view, float fromX, float toX) {
		AppTest.swipe(view, fromX, toX);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Logged in as SsoLoginHelper.handleLoginURL leaves it (cookies and preferences), read back as the helper does. */
	public static void loggedIn(Context context, String ssoUid, String sls, String aat) {
		CookieStore cookies = NetworkUtils.getPersistentCookieStore(context);
		cookies.addCookie(new BasicClientCookie("SSOUID", ssoUid));
		cookies.addCookie(new BasicClientCookie("sls", sls));
		cookies.addCookie(new BasicClientCookie("aat", aat));
		context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putString("SSOUID", ssoUid)
				.putString("sls", sls).putString("aat", aat).commit();
		SsoLoginHelper.getInstance(context).refreshData(context);
	}
}
