package com.dorbefen.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Shows toasts through one shared Toast and drops a new request while the last toast's view is
 * still visible.
 */
public class ToastHelper {
	private static Toast sToast = null; 

	public static void makeText(final Context context, final String text) {
		makeText(context, text, Toast.LENGTH_SHORT);
	}
	
	public static void makeText(final Context context, final int textResId) {
		makeText(context, textResId, Toast.LENGTH_SHORT);
	}
	
	public static void makeText(final Context context, final String text, final int duration) {
		// skip while the previous toast is still showing
		if (sToast != null && sToast.getView() != null && sToast.getView().getWindowVisibility() == View.VISIBLE) {
		} else {
			sToast = Toast.makeText(context, text, duration);
			sToast.show();
		}
	}
	
	/**
	 * Follows the same rule as the text version: a new toast is made only when there is none yet,
	 * when it has no view, or when its window is no longer visible.
	 */
	public static void makeText(final Context context, final int textResId, final int duration) {
		if (sToast != null && sToast.getView() != null && sToast.getView().getWindowVisibility() == View.VISIBLE) {
		} else {
			sToast = Toast.makeText(context, textResId, duration);
			sToast.show();
		}
	}
}
