package com.dorbefen.api.research.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class SsoInfo
{
	public String sls;
	public String aat;
	public String ssoUID;

	public void restoreFromCookieStore(Context pContext, CookieStore pCookieStore)
	{
		// Mode 0 is MODE_PRIVATE. Missing keys yield empty strings, so none of the three fields
		// ends up null. A session cookie read below replaces the stored preference value.
		SharedPreferences preferences = pContext.getSharedPreferences("MyPreferences", 0);
		ssoUID= preferences.getString("SSOUID", "");
		sls = preferences.getString("sls", "");
		aat = preferences.getString("aat", "");

		List<Cookie> cookies = pCookieStore.getCookies();
		for (int i = 0; i < cookies.size(); i ++)
		{
			Cookie cookie = cookies.get(i);
			String key = cookie.getName();
			// Cookie names match case-sensitively, so SSOUID must be upper case.
			if (key.equals("aat"))
			{
				aat = cookie.getValue();
			}
			else if (key.equals("sls"))
			{
				sls = cookie.getValue();
			}
			else if (key.equals("SSOUID"))
			{
				ssoUID = cookie.getValue();
			}
		}

		Log.d("SsoInfo", "Restore info ssoUID : " + ssoUID);
	}
}
