/*
 * Entry screen for videos: onCreate builds a VideoListView and hands it to pushView as the
 * activity's first view.
 */
package com.dorbefen.custom_view.video;

import android.os.Bundle;
import android.view.View;

import com.dorbefen.custom_view.NavigationBaseActivity;

public class VideoActivity extends NavigationBaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View videoListingView = new VideoListView(this);
        pushView(videoListingView);
    }
}
