// Stand-in for com.google.android.c2dm.C2DMessaging (Cloud to Device Messaging client): reads the
// stored registration id; nothing here registers with a server.
package com.google.android.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

public class C2DMessaging {

	/** SharedPreferences file and key where the registration id is kept. */
	public static final String PREFERENCE = "com.google.android.c2dm";
	public static final String KEY_REGISTRATION_ID = "dm_registration";

	private C2DMessaging() {
	}

	/** The stored registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		return prefs.getString(KEY_REGISTRATION_ID, "");
	}
}
