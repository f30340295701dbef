/*
 * A base layout for views pushed onto a NavigationBaseActivity's stack, holding that activity
 * weakly; goBack pops it, and viewWillAppear is a hook the activity calls whenever the view is
 * shown, empty here.
 */
package com.dorbefen.custom_view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.dorbefen.utils.Utils;

import java.lang.ref.WeakReference;

public class NavigationRelativeLayout extends RelativeLayout {
	private WeakReference<NavigationBaseActivity> mNavigationBaseActivity;
	
	public NavigationRelativeLayout(NavigationBaseActivity activity) {
		super(activity);
		mNavigationBaseActivity = new WeakReference<NavigationBaseActivity>(activity);
	}

	public void goBack() {
		// Uses the weakly held activity, which is null once it has been collected.
		getNavigationBaseActivity().popView();
	}
	
	public void viewWillAppear() {
		
	}
	
	public NavigationBaseActivity getNavigationBaseActivity(){
		return mNavigationBaseActivity.get();
	}

	public Context getLocalizedContext(){
		return Utils.getLocaledContext(getContext());
	}
}
