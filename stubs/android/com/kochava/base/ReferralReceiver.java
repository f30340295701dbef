// Stand-in for com.kochava.base.ReferralReceiver (Kochava attribution SDK): keeps the install
// referrer of an INSTALL_REFERRER broadcast in SharedPreferences; nothing is sent.
package com.kochava.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ReferralReceiver extends BroadcastReceiver {

	/** SharedPreferences file and key where the referrer is kept. */
	public static final String PREFERENCE = "kochava_referral";
	public static final String KEY_REFERRER = "referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}
		String referrer = intent.getStringExtra("referrer");
		if (referrer == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_REFERRER, referrer);
		editor.commit();
	}
}
