/*
 * Holds device facts in static fields that the whole process shares: a size class set by
 * setDeviceType, plus a device ID and an account name that are each worked out on first use and
 * then reused. The size getters read their defaults (false, false, 0) until setDeviceType has run.
 * measureView lays out a view that has not been measured yet, measuring its parent views first
 * when its size depends on theirs.
 */
package com.dorbefen.networkutil;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

public class SystemUtilities {
	private static boolean isTablet = false;
	private static boolean isLargeTablet = false;
	private static int screenInch = 0; 
	public static void setDeviceType(int width, int height, float scaledDensity){
		// The pixel diagonal is divided by the density. For example, 1280 by 800 at 2.0 gives
		// sqrt(2278400), about 1509.4, which halves to 754, so isTablet is true and isLargeTablet
		// is false.
		screenInch = (int)(Math.sqrt(width * width + height * height) / scaledDensity);
		isTablet = screenInch > 700;
		isLargeTablet = screenInch > 900;
	}
	
	public static boolean isTablet(){
		return isTablet;
	}
	
	public static boolean isLargeTablet(){
		return isLargeTablet;
	}
	
	public static int screenInch(){
		return screenInch;	
	}
	

	private static String _DeviceId;

	public static String getDeviceId(Context ctx) {
		// Once set, the cached value is returned. The "android-noid" result below is never cached,
		// so a later call asks the telephony service again.
		if (null != _DeviceId) {
			return _DeviceId;
		}

		TelephonyManager tel = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null == tel) {
			return "android-noid";
		}
		String DeviceId = tel.getDeviceId();
		// Without a telephony device ID, the build-based pseudo ID is used instead; either way the
		// result gets the "android-" prefix.
		if (null == DeviceId) {
			DeviceId = getPseudoDeviceID();
		}
		_DeviceId = "android-" + DeviceId;
		return _DeviceId;
	}

	private static String getPseudoDeviceID() {

		// Each appended digit is a Build field's length modulo 10, so a 12-character BOARD adds 2.
		// The result is 15 characters long, and it is the same on any devices whose fields have
		// the same lengths.
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
				+ (Build.BRAND.length() % 10)
				+ (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
				+ (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
				+ (Build.ID.length() % 10)
				+ (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10)
				+ (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
				+ (Build.TYPE.length() % 10) + (Build.USER.length() % 10); // 13
																			// digits

		return m_szDevIDShort;
	}
	
	private static String mPossibleEmail = null;

	/**
	 * 
	 * @return Primary Email
	 */
	public static String getPrimaryEmail(Context ctx) {
		// Only a non-null name is cached, so with no accounts each call asks AccountManager again
		// and returns null.
		if (mPossibleEmail != null){
			return mPossibleEmail;
		}
		try {
			Account[] accounts = AccountManager.get(ctx).getAccounts();
			for (Account account : accounts) {
				// keeps the name of the last account
				mPossibleEmail = account.name;
			}
			return mPossibleEmail;
		}
		catch (Exception e){
			
		}
		return null;
	}
	
	/**
	 * Does nothing once the view has a positive size. MATCH_PARENT takes the parent's measured
	 * size exactly, WRAP_CONTENT uses it as an upper bound, and a fixed size is used as is. Both
	 * the match and wrap cases measure the parent first, recursively. A view with no parent view
	 * (not yet attached, or the root) is measured unbounded in those cases.
	 */
	public static void measureView(View v) {
		if(v.getMeasuredHeight()<=0 || v.getMeasuredWidth()<=0)
		{

			int widthSpec = 0;
			int heightSpec = 0;
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			boolean hasParentView = v.getParent() instanceof View;


			if( !hasParentView && (lp.width == ViewGroup.LayoutParams.MATCH_PARENT || lp.width == ViewGroup.LayoutParams.WRAP_CONTENT))
			{
				widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			}
			else if( lp.width == ViewGroup.LayoutParams.MATCH_PARENT || lp.width == ViewGroup.LayoutParams.FILL_PARENT)
			{
				// The recursion stops at an ancestor that is already measured or that has no
				// parent View. The parent's measured width then sets this view's spec.
				measureView((View)v.getParent());
				widthSpec = View.MeasureSpec.makeMeasureSpec(((View)v.getParent()).getMeasuredWidth(), View.MeasureSpec.EXACTLY);
			}
			else if(lp.width == ViewGroup.LayoutParams.WRAP_CONTENT)
			{
				measureView((View)v.getParent());
				widthSpec = View.MeasureSpec.makeMeasureSpec(((View)v.getParent()).getMeasuredWidth(), View.MeasureSpec.AT_MOST);
			}
			else
			{
				widthSpec = View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY);
			}
			if( !hasParentView && (lp.height == ViewGroup.LayoutParams.MATCH_PARENT || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT))
			{
				heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			}
			else if( lp.height == ViewGroup.LayoutParams.MATCH_PARENT || lp.height == ViewGroup.LayoutParams.FILL_PARENT)
			{
				measureView((View)v.getParent());
				heightSpec = View.MeasureSpec.makeMeasureSpec(((View)v.getParent()).getMeasuredHeight(), View.MeasureSpec.EXACTLY);
			}
			else if(lp.height == ViewGroup.LayoutParams.WRAP_CONTENT)
			{
				measureView((View)v.getParent());
				heightSpec = View.MeasureSpec.makeMeasureSpec(((View)v.getParent()).getMeasuredHeight(), View.MeasureSpec.AT_MOST);
			}
			else
			{
				heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
			}
			v.measure(widthSpec, heightSpec);	
		}
	}
}
