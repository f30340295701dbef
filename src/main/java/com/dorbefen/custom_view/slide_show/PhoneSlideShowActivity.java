/*
 * Shows an album as a slide show that opens at the image the caller picked. The top bar has a back
 * button that leaves the screen. The image list and the starting index both arrive as extras on
 * the launching intent and are passed to SlideShowView as they are.
 */
package com.dorbefen.custom_view.slide_show;

import android.content.Intent;
import android.os.Bundle;

import com.dorbefen.common_view.slide_show.AlbumImage;
import com.dorbefen.common_view.slide_show.SlideShowView;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.OrangeTopBar;
import com.dorbefen.custom_view.TintableButton;
import com.dorbefen.brivotia.R;

import java.util.ArrayList;

public class PhoneSlideShowActivity extends NavigationBaseActivity {

	public static final String EXTRA_IMAGE_INDEX  = "IMAGE_INDEX";
	public static final String EXTRA_ALBUM_IMAGE  = "ALBUM_IMAGES";
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.phone_slide_show_activity_layout);
     
   Intent i=getIntent();
    // The index is sent as a String extra, not an int, and it is null when the extra is absent.
    String currImageIndex= i.getStringExtra(EXTRA_IMAGE_INDEX);
    
   
    // This cast of the Serializable extra is unchecked, so the caller must put an ArrayList of
    // AlbumImage under this key.
    ArrayList<AlbumImage> images= (ArrayList<AlbumImage>) i.getSerializableExtra(EXTRA_ALBUM_IMAGE);

    
    mSlideShowView=(SlideShowView) findViewById(R.id.slide_show_view);
    mSlideShowView.setAlbumImages(images);
    mSlideShowView.setImageIndex(currImageIndex);
    
    
    mOrangeTopBar = (OrangeTopBar) findViewById(R.id.orange_top_bar);
    mOrangeTopBar.showButton(OrangeTopBar.BACK_BUTTON);
    mOrangeTopBar.setOrangeTopBarClickListener(new OrangeTopBar.OrangeTopBarClickListener() {
        public void onButtonClicked(TintableButton btn, int buttonid) {
            // Only the back button is shown, so it is the only id handled.
            if (buttonid == OrangeTopBar.BACK_BUTTON) {
                onBackPressed();
            }
        }
    });
    
    
  
    
 
}

private OrangeTopBar mOrangeTopBar;
private SlideShowView mSlideShowView;

}
