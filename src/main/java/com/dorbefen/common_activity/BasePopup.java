/*
 * Base activity for pop-up screens that plays the hold/popdown transition when the screen is
 * dismissed. Subclasses pass their close button to setmCloseButton, which routes taps to
 * closeButtonOnClick.
 */
package com.dorbefen.common_activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dorbefen.brivotia.R;

public class BasePopup extends BaseActivity {
	
	private ImageButton mCloseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    protected void setmCloseButton(ImageButton v){
    	this.mCloseButton = v;
        this.mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeButtonOnClick();
			}
		}); 
    }
    
    /**
     * Only sets the exit animation; subclasses that override this decide how the screen closes.
     */
    protected void closeButtonOnClick(){
    	overridePendingTransition(R.anim.hold, R.anim.popdown);
    }
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the animation applies to that exit.
		overridePendingTransition(R.anim.hold, R.anim.popdown);
	}
}
