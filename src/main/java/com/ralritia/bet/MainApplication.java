/*
 * Sets up the app's React Native host: no developer support, Hermes on, the new architecture off,
 * and "index" as the JS entry module. getPackages lists the native packages whose modules and
 * views JS can reach. onCreate starts SoLoader with the merged-library mapping so native libraries
 * can be loaded.
 */
package com.ralritia.bet;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.soloader.OpenSourceMergedSoMapping;
import com.facebook.soloader.SoLoader;
import com.fendavio.RNTextViewPackage;
import com.fendavio.RNUtilsPackage;
import com.gartador.R;
import com.horcrux.svg.SvgPackage;
import com.ralritia.library.authlib.JCAuthlibPackage;
import com.ralritia.library.biometric.JCBiometricPackage;
import com.ralritia.library.ciam.JCCiamPackage;
import com.ralritia.library.maps.JCMapsPackage;
import com.ralritia.library.network.JCNetworkPackage;
import com.zalsanex.RNFCMPackage;

import app.localization.LocalizationPackage;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Made once with the Application. getReactNativeHost returns this same object on every call.
   */
  private final ReactNativeHost mReactNativeHost = new DefaultReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return false;
    }

    // Arrays.asList gives a fixed-size list. RNFCMPackage gets MainActivity's class and the
    // launcher mipmap resource.
    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.asList(
          new MainReactPackage(),
          new JCAuthlibPackage(),
          new JCNetworkPackage(),
          new JCMapsPackage(),
          new JCBiometricPackage(),
          new RNUtilsPackage(),
          new RNTextViewPackage(),
          new RNFCMPackage(MainActivity.class, R.mipmap.ic_launcher),
          new JCCiamPackage(),
          new SvgPackage(),
          new LocalizationPackage());
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }

    @Override
    protected boolean isNewArchEnabled() {
      return false;
    }

    @Override
    protected Boolean isHermesEnabled() {
      return true;
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // An IOException is rethrown unchecked, so the app fails at startup instead of running without
    // its native libraries.
    try {
      SoLoader.init(this, OpenSourceMergedSoMapping.INSTANCE);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
