/*
 * Runs the app's launch activity on top of the navigation library's splash activity. It sends the
 * launching intent's extras to JavaScript as a notification-opened event and lays a full-screen
 * splash image over the window. The event goes out at once if the React context already exists, or
 * otherwise from a one-shot listener when the context is initialised.
 */
package com.brivotia;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.reactnativenavigation.controllers.SplashActivity;

public class MainActivity extends SplashActivity {
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // The parent's setup runs before the React lookup and before the splash image is added on top
    // of its content.
    super.onCreate(savedInstanceState);

    final ReactInstanceManager reactInstanceManager = ((ReactApplication) getApplicationContext()).getReactNativeHost().getReactInstanceManager();
    // The listener runs once the React context exists, so notification extras reach JS as
    // "onAndroidNotificationOpened" only after JS can receive events. It runs at once when the
    // context already exists, and otherwise removes itself after its one call.
    ReactInstanceManager.ReactInstanceEventListener listener = new ReactInstanceManager.ReactInstanceEventListener() {
      @Override
      public void onReactContextInitialized(ReactContext currentReactContext) {
        // Removing itself first means a later re-initialisation of the React context does not send
        // the same extras again.
        reactInstanceManager.removeReactInstanceEventListener(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null && currentReactContext != null) {
          WritableMap map = Arguments.createMap();
          for (String key : extras.keySet()) {
            // Each extra is read as a string, and Bundle.getString gives null for a value of
            // another type, so such keys reach JS with a null value.
            map.putString(key, extras.getString(key));
          }
          currentReactContext
                  .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                  .emit("onAndroidNotificationOpened", map);
        }
      }
    };
    ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
    if (reactContext != null) {
      listener.onReactContextInitialized(reactContext);
    } else {
      reactInstanceManager.addReactInstanceEventListener(listener);
    }

    // addContentView stacks the image over the content the parent already set rather than
    // replacing it, and MATCH_PARENT in both directions makes the splash cover the whole window.
    ImageView view = new ImageView(this.getBaseContext());
    int imageResource = R.drawable.splash_screen;
    Drawable image = getResources().getDrawable(imageResource);
    view.setImageDrawable(image);
    this.addContentView(view, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
  }
}
