/*
 * An activity that shows one view at a time from a stack in the R.id.main container; pushing or
 * popping swaps the container's only child to the new top. Back pops until only the root view
 * remains and then falls to the normal back behaviour. On a language change the stack shrinks to
 * its root, which is then told of the change. The saved language configuration is reapplied to
 * both base and application resources in onCreate, onStart and onResume, and a loading dialog
 * backs showProgress and dismissProgress.
 */
package com.dorbefen.custom_view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dorbefen.common_activity.BaseActivity;
import com.dorbefen.content.Settings;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticsApplication;
import com.dorbefen.utils.LoadingDialog;

import java.util.Stack;

public class NavigationBaseActivity extends BaseActivity implements Settings.LanguageChangeListener {
	
	/**
	 * The bottom element is the root view, the top one is the view on screen.
	 */
	protected Stack<View> mStackViews = new Stack<View>();
	private ViewGroup mContentViewGroup;
	protected LoadingDialog mLoadingDialog;
	public String screenName="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Applied before setContentView so the layout and later string lookups use the chosen
		// language.
		Configuration config = Settings.loadDefaultLanguage(this);
		getBaseContext().getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());
		getApplication().getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());
		
		setContentView(R.layout.empty_content);
		
		mContentViewGroup = (ViewGroup) findViewById(R.id.main);
		
		mLoadingDialog= new LoadingDialog(this){
			@Override
			public void onBackPressed() {
				super.onBackPressed();
			}
		};
		mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// With cancelable false, the back key does not close the loading dialog.
		mLoadingDialog.setCancelable(false);
		// Paired with the removal in onDestroy so Settings stops calling this activity once it is
		// destroyed.
		Settings.addLanguageChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		Settings.removeLanguageChangeListener(this);
		super.onDestroy();
	}
	
	
	protected void showProgress(){
		mLoadingDialog.setMessage(getResources().getString(R.string.loading));
		mLoadingDialog.show();
	}
	
	protected void dismissProgress(){
		// Dismisses only a showing dialog; any exception from dismiss is printed and dropped.
		if (mLoadingDialog.isShowing()) {
			try {
				mLoadingDialog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	 
	public void pushView(View view) {
		mStackViews.push(view);
		replaceView(view);
	}

	public void popView() {
		mStackViews.pop();
		// Needs at least two views so one is left to show; canPop checks exactly this.
		replaceView(mStackViews.peek());
	}
	
	public boolean canPop() {
		return (mStackViews.size() > 1);
	}
	
	
	@Override
	public void onBackPressed() {
		if (mStackViews.size() <= 1) {
			super.onBackPressed();
		} else {
			popView();
		}
	}
	
	private void replaceView(View view) {
		// Clears the container first so it holds only the new top; viewWillAppear runs before the
		// view is added.
		mContentViewGroup.removeAllViews();
		if(view instanceof NavigationRelativeLayout){
			((NavigationRelativeLayout)view).viewWillAppear();
		}
		mContentViewGroup.addView(view);
	}
	
	public void showModalActivity(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.popup, R.anim.hold);
	}
	
	@Override
	public void languageChanged() {
		int size = mStackViews.size();
		
		// Pops size - 1 times, leaving only the root: a stack of 3 pops twice, and each pop shows
		// the new top.
		for (int i = 1; i < size; i++) {
			popView();
		}
		
		size = mStackViews.size();
		
		// After the loop only the root remains, so at most that one view is notified.
		for (int i = 0; i < size; i++) {
			View v = mStackViews.get(i);
			if (v instanceof Settings.LanguageChangeListener) {
				((Settings.LanguageChangeListener)v).languageChanged();
			}
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(!screenName.equals("")) {
			AnalyticsApplication.gaSendScreenName(screenName);
		}
		Configuration config = Settings.loadDefaultLanguage(this);
		getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		getApplication().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		// Each resume tells the top view it is appearing again; this cast expects it to be a
		// NavigationRelativeLayout.
		if(mStackViews.size()>0) ((NavigationRelativeLayout)mStackViews.peek()).viewWillAppear();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		Configuration config = Settings.loadDefaultLanguage(this);
		getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		getApplication().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}
	
	
}
