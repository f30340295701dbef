package com.dorbefen.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog; screens override onBackPressed to decide what back does while loading.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
