/*
 * Hosts the JS component "main" through the default delegate, with Fabric off (the third argument,
 * false). It passes the launch intent, and each later intent, to RNFCMModule's notification
 * checks.
 */
package com.ralritia.bet;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.zalsanex.RNFCMModule;

public class MainActivity extends ReactActivity {

  @Override
  protected String getMainComponentName() {
    return "main";
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new DefaultReactActivityDelegate(this, getMainComponentName(), false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The base onCreate runs first; then the intent that started the activity is checked.
    RNFCMModule.checkRemoteNotificationWhenLaunch(getIntent(), this);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // JCMaps.openPage reads the intent of a notification tap that reaches the running activity
    setIntent(intent);
    RNFCMModule.checkRemoteNotification(intent);
  }
}
