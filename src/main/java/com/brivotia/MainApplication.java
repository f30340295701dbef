/*
 * Sets the application up as a navigation-library application. It supplies the native React
 * packages whose modules and views JavaScript can use, reports debug mode as off, prepares native
 * library loading at startup and names "index" as the JavaScript entry module. The navigation base
 * class asks for its packages through createAdditionalReactPackages, which returns the list built
 * by getPackages.
 */
package com.brivotia;

import cl.json.RNSharePackage;

import com.AlexanderZaytsev.RNI18n.RNI18nPackage;
import com.BV.LinearGradient.LinearGradientPackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.kochava.reactlibrary.RNKochavaTrackerPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.masteratul.RNAppstoreVersionCheckerPackage;
import com.oblador.vectoricons.VectorIconsPackage;
import com.react.rnspinkit.RNSpinkitPackage;
import com.reactlibrary.RNReactNativeDocViewerPackage;
import com.reactnative.photoview.PhotoViewPackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.reactnativenavigation.NavigationApplication;
import com.reactnativenavigation.bridge.NavigationReactPackage;
import com.rnfs.RNFSPackage;
import com.secrettextview.ShineLabelPackage;
import com.tealiumreactnative.TealiumPackage;

import io.invertase.firebase.RNFirebasePackage;
import io.invertase.firebase.analytics.RNFirebaseAnalyticsPackage;
import io.invertase.firebase.messaging.RNFirebaseMessagingPackage;
import io.invertase.firebase.notifications.RNFirebaseNotificationsPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends NavigationApplication {

  /**
   * Each call builds new package instances in a fixed-size list from Arrays.asList, so callers
   * cannot add or remove entries. MainReactPackage supplies React Native's core modules and views,
   * and each further package adds its own native modules or views to the bridge.
   */
  protected List<ReactPackage> getPackages() {
    return Arrays.asList(
      new MainReactPackage(),
      new RNCWebViewPackage(),
			new TealiumPackage(),
      new NetInfoPackage(),
      new RNAppstoreVersionCheckerPackage(),
      new PhotoViewPackage(),
      new RNFirebasePackage(),
      new RNFirebaseAnalyticsPackage(),
      new RNFirebaseNotificationsPackage(),
      new RNFirebaseMessagingPackage(),
      new RNKochavaTrackerPackage(),
      new RNReactNativeDocViewerPackage(),
      new NavigationReactPackage(), 
      new ShineLabelPackage(), 
      new RNSpinkitPackage(), 
      new VectorIconsPackage(),
      new RNSharePackage(),
      new LinearGradientPackage(),
      new RNI18nPackage(),
      new RNDeviceInfo(),
      new RNTDCPackage(),
      new RNFSPackage()
    );
  }

  @Override
  public boolean isDebug() {
    // Hard-coded false, so the app reports itself as not in debug mode whatever the build type is.
    return false;
  }

  @Override
  public List<ReactPackage> createAdditionalReactPackages() {
    return getPackages();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Prepares SoLoader so React Native's native libraries can be loaded; false says the libraries
    // do not come from an exopackage.
    SoLoader.init(this, false);
  }

  @Override
  public String getJSMainModuleName() {
    // Names the entry module of the JavaScript bundle, which is the index file at the root of the
    // JS sources.
    return "index";
  }
}
