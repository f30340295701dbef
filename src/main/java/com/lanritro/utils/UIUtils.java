package com.lanritro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public class UIUtils {

	/**
	 * A message box with one button that closes it. A title of -1 shows none.
	 */
	public static AlertDialog showConfirmBox(Context context, int title, int message, int button) {
		return showConfirmBox(context, title == -1 ? null : context.getString(title), context.getString(message),
				context.getString(button));
	}

	public static AlertDialog showConfirmBox(Context context, String title, String message, String button) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(button, null);
		if (title != null) {
			builder.setTitle(title);
		}
		return builder.show();
	}

	/**
	 * The activity's content view, where views can be laid over the screen.
	 */
	public static ViewGroup getRootView(Context context) {
		return (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
