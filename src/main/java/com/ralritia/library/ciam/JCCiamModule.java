/*
 * Exposes a React Native module registered as "JCCiam" whose one method, multiply, resolves the
 * caller's promise with the product of its two arguments.
 */
package com.ralritia.library.ciam;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = JCCiamModule.NAME)
public class JCCiamModule extends ReactContextBaseJavaModule {
  public static final String NAME = "JCCiam";

  public JCCiamModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @NonNull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public void multiply(double a, double b, Promise promise) {
    // JavaScript numbers arrive as doubles, so multiply(3, 4) resolves to 12.0 and the promise is
    // never rejected.
    promise.resolve(a * b);
  }
}
