/*
 * Bridges biometric FIDO operations from React Native JavaScript to the Fingerprint singleton,
 * settling each JS promise from the SDK's callbacks or from a synchronous result. The long-running
 * calls (authenticate, authenticateBiometric, registerBiometric, registerByNative) each start a
 * TimerManager that reports to the RUM monitor every five seconds without an answer and once at 30
 * seconds; their callbacks stop it. Only authenticate keeps its promise and timer in fields, so
 * that a new intent reaching the activity can reject it. Failures are reported through
 * printAndSendLog and turned into "biometric_failure" rejections, often with "FIDO|..." strings,
 * while some error codes resolve instead. initSDK gives the singleton its app ID, logging flag and
 * context before starting SDK initialisation, and setLang hands the context over again after
 * changing the locale.
 */
package com.ralritia.library.biometric;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.qualevik.fido.client.sdk.core.AuthenticationCallback;
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback;
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;
import com.qualevik.fido.client.sdk.core.NotifyResultCallback;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;
import com.datadog.android.rum.GlobalRumMonitor;
import com.datadog.android.rum.RumErrorSource;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.module.annotations.ReactModule;
import com.ralritia.biometrics.Fingerprint;
import com.ralritia.biometrics.IDeregistrationCallback;
import com.ralritia.biometrics.ILoadingListener;
import com.ralritia.biometrics.IRegistrationCallback;
import com.ralritia.biometrics.core.business.model.EnrollRequestParams;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The annotation and getName both use NAME, so JavaScript finds the module under that one string.
 */
@ReactModule(name = JCBiometricModule.NAME)
public class JCBiometricModule extends ReactContextBaseJavaModule {
  public static final String NAME = "JCBiometric";
  /**
   * Kept for setLang, which changes this context's resources and then passes it to the SDK.
   */
  private final ReactApplicationContext mContext;
  /**
   * Non-null only while an authenticate call awaits its answer; every path that settles it sets it
   * back to null so that onNewIntent skips it.
   */
  private Promise authBiometricPromise = null;
  /**
   * Timer of that same pending authenticate call, stopped by onNewIntent when it rejects the
   * promise.
   */
  private TimerManager authTimerManager = null;

  public JCBiometricModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.mContext = reactContext;
    reactContext.addActivityEventListener(new ActivityEventListener() {

      // Activity results are ignored; only new intents affect pending work.
      @Override
      public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

      }

      @Override
      public void onNewIntent(Intent intent) {
        // A new intent during a pending authenticate rejects with "3", the same shape
        // authenticate's failure path produces for SDK error code 3, so JS handles both the same
        // way.
        if (authBiometricPromise != null) {
          authBiometricPromise.reject("biometric_failure", "3");
          if (authTimerManager != null) {
            authTimerManager.stop();
          }
          authBiometricPromise = null;
        }
      }
    });
  }

  /**
   * Keeps the array's length and positions, with non-string entries as "", e.g. ["FP", 5, null]
   * becomes ["FP", "", ""]; the input must not be null, because size() is called on it.
   */
  private String[] convertReadableArrayToArray(ReadableArray readableArray) {
    String[] result = new String[readableArray.size()];
    for (int i = 0; i < readableArray.size(); i++) {
      if (readableArray.getType(i) == ReadableType.String) {
        result[i] = readableArray.getString(i);
      } else {
        result[i] = "";
      }
    }
    return result;
  }

  /**
   * Each timer logs under the calling method's name, so the RUM entries show which bridge call is
   * still waiting.
   */
  private TimerManager createTimerManager(String methodName) {
    return new TimerManager(new TimerManager.TimerListener() {
      @Override
      public void onTick(int elapsedTime) {
        // Integer division turns the 5000, 10000, … 30000 ms ticks into 5 … 30 seconds; the 30 s
        // tick is logged just before the timeout message.
        printAndSendLog(methodName + " execute, the time passed: " + elapsedTime / 1000 + "seconds, not received any response", null);
      }

      @Override
      public void onTimeout() {
        printAndSendLog(methodName + " execute, passed 30 seconds and timeout", null);
      }
    });
  }

  /**
   * Only CHINESE maps to zh-HK; ENGLISH, and any other value, gives English.
   */
  private static Locale getLocaleByLanguage(SP4DLanguage language) {
    if (language == SP4DLanguage.CHINESE) {
      return new Locale("zh", "HK");
    } else {
      return Locale.ENGLISH;
    }
  }

  /**
   * Returns the full printed trace, including any "Caused by" chain that printStackTrace writes,
   * or "" for null.
   */
  private static String getStackTraceString(Throwable throwable) {
    if (throwable == null) {
      return "";
    }
    Throwable rootCause = throwable;
    while (rootCause != null) {
      rootCause = rootCause.getCause();
    }
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    throwable.printStackTrace(pw);
    pw.flush();
    return sw.toString();
  }

  /**
   * Every message goes to the RUM monitor as a LOGGER-source error, not to logcat; a null
   * throwable appends ", error=nil", otherwise the stack trace text is appended.
   */
  private static void printAndSendLog(String message, Throwable throwable) {
    String msgToSend = throwable == null ? message + ", error=nil" : message + ", stackTraceMsg: " + getStackTraceString(throwable);
    HashMap<String, String> attributions = new HashMap<>();
    GlobalRumMonitor.get().addError(msgToSend, RumErrorSource.LOGGER, throwable, attributions);
  }

  /**
   * Above API 33 the locale goes through AppCompatDelegate as a bare language tag ("zh" for
   * zh-HK); otherwise the configuration and the process default LocaleList are set directly.
   */
  private static void updateResources(Context context, SP4DLanguage language) {
    Resources resources = context.getResources();
    Configuration configuration = resources.getConfiguration();
    Locale locale = getLocaleByLanguage(language);
    if (Build.VERSION.SDK_INT > 33) {
      LocaleListCompat appLocale = LocaleListCompat.forLanguageTags(locale.getLanguage());
      AppCompatDelegate.setApplicationLocales(appLocale);
    } else {
      configuration.setLocale(locale);
      LocaleList localeList = new LocaleList(locale);
      LocaleList.setDefault(localeList);
      configuration.setLocales(localeList);
      context.createConfigurationContext(configuration);
    }
    // Both branches end by writing the configuration into the context's resources, keeping the
    // current display metrics.
    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
  }

  /**
   * Resolves with the SDK's response string, or rejects with the SDK error code as text; the timer
   * starts before the SDK call so the wait is measured from the JS request.
   */
  @ReactMethod
  public void authenticate(String transaction, Promise promise) {
    TimerManager timerManager = createTimerManager("authenticate");
    timerManager.start();
    try {
      // Stored before the SDK call so that a new intent arriving during the call already finds the
      // pending promise.
      this.authBiometricPromise = promise;
      this.authTimerManager = timerManager;
      Fingerprint.getInstance().authenticate(transaction, new AuthenticationCallback() {
        @Override
        public void chooseAuthenticator(Authenticator[][] authenticators, IChooseAuthenticatorCallback iChooseAuthenticatorCallback) {
        }
        @Override
        public void onUafAuthenticationComplete(String s) {
          printAndSendLog("authenticate received onUafAuthenticationComplete result: " + s, null);
          // The timer is stopped before settling so no further tick logs follow a delivered
          // result.
          timerManager.stop();
          promise.resolve(s);
          authBiometricPromise = null;
        }

        @Override
        public void onUafAuthenticationFailed(com.qualevik.fido.client.sdk.core.Error error) {
          Log.d("AOS - Uaf Auth Code", String.valueOf(error.getCode()));
          Log.d("AOS - Uaf Auth", error.getMessage());
          timerManager.stop();
          // Codes 3, 2003 and 16 are not sent to RUM but still reject, e.g. code 2003 rejects with
          // "2003".
          if (error.getCode() != 3 && error.getCode() != 2003 && error.getCode() != 16) {
            printAndSendLog("authenticate onUafAuthenticationFailed, " + error.toString(), null);
          }
          promise.reject("biometric_failure", "" + error.getCode());
          authBiometricPromise = null;
        }
      });
    } catch (Exception e) {
      // A synchronous throw from the SDK call is handled like a failure: timer stopped, trace
      // reported, promise rejected with the exception message and the field cleared.
      timerManager.stop();
      printAndSendLog("authenticate occurs exception, ", e);
      promise.reject("biometric_failure", e.getMessage());
      this.authBiometricPromise = null;
      e.printStackTrace();
    }
  }

  /**
   * Same SDK call as authenticate, but the promise stays local, so onNewIntent never rejects it;
   * failures are mapped to descriptive strings instead of raw codes.
   */
  @ReactMethod
  public void authenticateBiometric(String transaction, String extra, Promise promise) {
    TimerManager timerManager = createTimerManager("authenticateBiometric");
    timerManager.start();
    try {
      Fingerprint.getInstance().authenticate(transaction, new AuthenticationCallback() {
        @Override
        public void chooseAuthenticator(Authenticator[][] authenticators, IChooseAuthenticatorCallback iChooseAuthenticatorCallback) {
        }
        @Override
        public void onUafAuthenticationComplete(String s) {
          printAndSendLog("authenticateBiometric received onUafAuthenticationComplete result: " + s, null);
          timerManager.stop();
          promise.resolve(s);
        }

        @Override
        public void onUafAuthenticationFailed(com.qualevik.fido.client.sdk.core.Error error) {
          timerManager.stop();
          // Unlike authenticate, every failure code is reported to RUM.
          printAndSendLog("authenticateBiometric onUafAuthenticationFailed() error: " + error.toString(), null);
          // Codes 3 and 14 resolve with "FIDO|CANCEL/REGISTER", so callers must inspect resolved
          // values; 9, 17 and 171 append the code (171 gives "FIDO|ERROR/DEVICE_PERMANENTLY171");
          // 12 and 16 have fixed strings; any other code, e.g. 5, rejects "FIDO|ERROR/GENERIC5".
          switch (error.getCode()) {
            case 3:
              promise.resolve("FIDO|CANCEL/REGISTER");
              break;
            case 171:
              promise.reject("biometric_failure", "FIDO|ERROR/DEVICE_PERMANENTLY" + error.getCode());
              break;
            case 9:
              promise.reject("biometric_failure", "FIDO|ERROR/DEVICE_PERMANENTLY" + error.getCode());
              break;
            case 12:
              promise.reject("biometric_failure", "FIDO|ERROR/BIOMETRIC_CHANGED");
              break;
            case 14:
              promise.resolve("FIDO|CANCEL/REGISTER");
              break;
            case 16:
              promise.reject("biometric_failure", "FIDO|ERROR/DEVICE_TERMINATED");
              break;
            case 17:
              promise.reject("biometric_failure", "FIDO|ERROR/DEVICE_PERMANENTLY" + error.getCode());
              break;
            default:
              promise.reject("biometric_failure", "FIDO|ERROR/GENERIC" + error.getCode());
              break;
          }
        }
      });
    } catch (Exception e) {
      timerManager.stop();
      printAndSendLog("authenticateBiometric occurs exception, ", e);
      promise.reject("biometric_failure", e.getMessage());
    }
  }

  /**
   * No timer here; completion resolves true and failure rejects with the SDK's message.
   */
  @ReactMethod
  public void deregisterBiometric(String param, Promise promise) {
    try {
      Fingerprint.getInstance().deregister(param, new IUafDeregistrationCallback() {
        @Override
        public void onUafDeregistrationComplete() {
          promise.resolve(true);
        }

        @Override
        public void onUafDeregistrationFailed(int i, String s) {
          printAndSendLog("deregisterBiometric onUafDeregistrationFailed " + s, null);
          promise.reject("biometric_failure", s);
        }
      });
    } catch (Exception e) {
      printAndSendLog("deregisterBiometric occurs exception, ", e);
      promise.reject("biometric_failure", e.getMessage());
    }
  }

  /**
   * The exception message "FIDO_EXCEPTION_GETKEYS" resolves as that same string instead of
   * rejecting, so JS receives either an ID or that marker; the same pattern recurs in
   * getDeviceRegistered, getIsDeviceBiometricChanged and preflightRegister.
   */
  @ReactMethod
  public void getAuthId(Promise promise) {
    try {
      String authenticatorId = Fingerprint.getInstance().getAuthenticatorID();
      promise.resolve(authenticatorId);
    } catch (Exception e) {
      Log.d("JCBiometric", "getAuthId--Exception---" + e.getMessage());
      if (Objects.equals(e.getMessage(), "FIDO_EXCEPTION_GETKEYS")) {
        promise.resolve("FIDO_EXCEPTION_GETKEYS");
      } else {
        promise.reject("biometric_failure", e.getMessage());
      }
    }
  }

  /**
   * Resolves the string "TOUCH" when enabled and the boolean false otherwise, so the result's type
   * depends on the outcome.
   */
  @ReactMethod
  public void getBiometricType(Boolean isOtherDevice, ReadableArray otherDeviceFTypes, Promise promise) {
    String[] otherDeviceFTypesArray = convertReadableArrayToArray(otherDeviceFTypes);
    if (Fingerprint.getInstance().isEnableFingerprintInApp(isOtherDevice, otherDeviceFTypesArray)) {
      promise.resolve("TOUCH");
    } else {
      promise.resolve(false);
    }
  }

  @ReactMethod
  public void getDeviceDeactivated(Promise promise) {
    // True when hasRegisteredFingerInDevice reports none registered on the device.
    boolean isDeviceDeactivated = !Fingerprint.getInstance().hasRegisteredFingerInDevice();
    promise.resolve(isDeviceDeactivated);
  }

  @ReactMethod
  public void getDeviceId(Promise promise) {
    String deviceId = Fingerprint.getInstance().getDeviceId();
    promise.resolve(deviceId);
  }

  @ReactMethod
  public void getDeviceJailbroken(Promise promise) {
    boolean isDeviceRoot = Fingerprint.getInstance().isRootDevice();
    promise.resolve(isDeviceRoot);
  }

  /**
   * Resolves false without querying the SDK.
   */
  @ReactMethod
  public void getDeviceLocked(Promise promise) {
    promise.resolve(false);
  }

  @ReactMethod
  public void getDeviceRegistered(Promise promise) {
    try {
      boolean isDeviceRegistered = Fingerprint.getInstance().hasRegisteredFingerInApp();
      promise.resolve(isDeviceRegistered);
    } catch (Exception e) {
      Log.d("JCBiometric", "getDeviceRegistered--Exception---" + e.getMessage());
      if (Objects.equals(e.getMessage(), "FIDO_EXCEPTION_GETKEYS")) {
        promise.resolve("FIDO_EXCEPTION_GETKEYS");
      } else {
        promise.reject("biometric_failure", e.getMessage());
      }

    }
  }

  /**
   * Same check as getBiometricType, but resolved as a plain boolean.
   */
  @ReactMethod
  public void getDeviceSupported(Boolean isOtherDevice, ReadableArray otherDeviceFTypes, Promise promise) {
    String[] otherDeviceFTypesArray = convertReadableArrayToArray(otherDeviceFTypes);
    boolean isDeviceSupported = Fingerprint.getInstance().isEnableFingerprintInApp(isOtherDevice, otherDeviceFTypesArray);
    promise.resolve(isDeviceSupported);
  }

  /**
   * Resolves false without querying the SDK.
   */
  @ReactMethod
  public void getDeviceUserDenied(Promise promise) {
    promise.resolve(false);
  }

  @ReactMethod
  public void getIsDeviceBiometricChanged(Promise promise) {
    try {
      // True when the SDK reports that its keys are not valid.
      boolean isDeviceBiometricChanged = !Fingerprint.getInstance().hasValidKeys();
      promise.resolve(isDeviceBiometricChanged);
    } catch (Exception e) {
      Log.d("JCBiometric", "getIsDeviceBiometricChanged--Exception---" + e.getMessage());
      if (Objects.equals(e.getMessage(), "FIDO_EXCEPTION_GETKEYS")) {
        promise.resolve("FIDO_EXCEPTION_GETKEYS");
      } else {
        promise.reject("biometric_failure", e.getMessage());
      }
    }
  }

  @NonNull
  @Override
  public String getName() {
    return NAME;
  }

  /**
   * App ID, logging and context are set on the singleton before initFidoSdk starts. The promise
   * resolves on completion, also when it comes with warnings.
   */
  @ReactMethod
  @SuppressLint("LongLogTag")
  public void initSDK(String url, Promise promise) {
    Fingerprint.getInstance().setFIDOAppID(url);
    Fingerprint.getInstance().setLogEnable(true);
    Fingerprint.getInstance().setContext(getReactApplicationContext());
    Fingerprint.getInstance().initFidoSdk(getReactApplicationContext(), new IUafInitialiseCallback() {
      @Override
      public void onUafInitialiseComplete() {
        promise.resolve(true);
      }

      @Override
      public void onUafInitialiseFailed(int i, String s) {
        // String.valueOf turns a null message into "null", so both the log and the rejection
        // always get a string.
        String msg = String.valueOf(s);
        printAndSendLog(msg, null);
        promise.reject("biometric_failure", msg);
      }

      @Override
      public void onUafInitializeWarnings(List<com.qualevik.fido.client.sdk.core.Error> list) {
        // The SDK is initialised; the warnings are its health check's findings.
        promise.resolve(true);
      }
    });
  }

  /**
   * The promise resolves true right after the call and also when it throws, so JS never sees a
   * rejection here; code is narrowed with shortValue, e.g. 70000 becomes 4464, and a null code
   * throws into the catch.
   */
  @ReactMethod
  public void notifyUaf(String authResponse, Integer code, Promise promise) {
    try {
      Fingerprint.getInstance().notifyUafResult(authResponse, code.shortValue(), new NotifyResultCallback() {
        @Override
        public void onExpiryWarning(INotifyUafResultCallback.ExpiryWarning[] expiryWarnings) {
          Log.d("Fido:: Expiry w: ", String.valueOf(expiryWarnings));

        }
      });
      promise.resolve(true);
    } catch (Exception e) {
      printAndSendLog("notifyUaf occurs exception, ", e);
      promise.resolve(true);
    }
  }

  /**
   * All four SDK checks run before any decision, and the first failing one wins, in this order:
   * unsupported, registered, biometric changed, jailbroken; e.g. a supported, unregistered device
   * with invalid keys that is also rooted rejects with BIOMETRIC_CHANGED.
   */
  @ReactMethod
  public void preflightRegister(Boolean isOtherDevice, ReadableArray otherDeviceFTypes, Promise promise) {
    String[] otherDeviceFTypesArray = convertReadableArrayToArray(otherDeviceFTypes);
    boolean isDeviceSupported = Fingerprint.getInstance().isEnableFingerprintInApp(isOtherDevice, otherDeviceFTypesArray);
    boolean isDeviceJailbroken = Fingerprint.getInstance().isRootDevice();

    boolean isDeviceBiometricChanged;
    boolean isDeviceRegistered;
    try {
      isDeviceBiometricChanged = !Fingerprint.getInstance().hasValidKeys();
      isDeviceRegistered = Fingerprint.getInstance().hasRegisteredFingerInApp();
    } catch (Exception e) {
      Log.d("JCBiometric", "preflightRegister--Exception---" + e.getMessage());
      if (Objects.equals(e.getMessage(), "FIDO_EXCEPTION_GETKEYS")) {
        promise.resolve("FIDO_EXCEPTION_GETKEYS");
      } else {
        promise.reject("biometric_failure", e.getMessage());
      }
      // Returning here keeps the checks below from settling the promise a second time and from
      // reading the two flags left unassigned.
      return;
    }

    if (!isDeviceSupported) {
      // Without format specifiers, String.format returns the literal unchanged.
      String msg = String.format("FIDO|ERROR/DEVICE_UNSUPPORTED");
      // Only the unsupported case is reported to RUM; the other rejections go straight to JS.
      printAndSendLog(msg, null);
      promise.reject("biometric_failure", msg);
    } else if (isDeviceRegistered) {
      promise.reject("biometric_failure", String.format("FIDO|ERROR/DEVICE_REGISTERED"));
    } else if (isDeviceBiometricChanged) {
      promise.reject("biometric_failure", String.format("FIDO|ERROR/BIOMETRIC_CHANGED"));
    } else if (isDeviceJailbroken) {
      promise.reject("biometric_failure", String.format("FIDO|ERROR/DEVICE_JAILBROKEN"));
    } else {
      promise.resolve(true);
    }
  }

  /**
   * Like authenticateBiometric's mapping, except that code 12 rejects with
   * "FIDO|ERROR/DEVICE_PERMANENTLY12" rather than BIOMETRIC_CHANGED, and codes 3 and 16 are not
   * reported to RUM.
   */
  @ReactMethod
  public void registerBiometric(String transaction, Promise promise) {
    TimerManager timerManager = createTimerManager("registerBiometric");
    timerManager.start();
    try {
      Fingerprint.getInstance().register(transaction, new IUafRegistrationExCallback() {
        @Override
        public void chooseAuthenticator(Authenticator[][] authenticators, IChooseAuthenticatorCallback iChooseAuthenticatorCallback) {
        }

        // Stops the timer without settling the promise.
        @Override
        public void onAuthenticationAttemptFailed(Authenticator authenticator, Bundle bundle) {
          printAndSendLog("registerBiometric received onAuthenticationAttemptFailed result", null);
          timerManager.stop();
        }

        @Override
        public void onPagedUIAuthenticatorsReady(PagedUIAuthenticators pagedUIAuthenticators) {
        }

        // Logs the server data and stops the timer; the IServerDataAuthenticateCallback is not
        // invoked and the promise stays unsettled.
        @Override
        public void onServerData(String s, IServerDataAuthenticateCallback iServerDataAuthenticateCallback) {
          printAndSendLog("registerBiometric received onServerData result: " + s, null);
          timerManager.stop();
        }

        @Override
        public void onUafRegistrationComplete(String s) {
          // The SDK's registration response string is passed unchanged to JS.
          printAndSendLog("registerBiometric received onUafRegistrationComplete result: " + s, null);
          timerManager.stop();
          promise.resolve(s);
        }

        @Override
        public void onUafRegistrationFailed(com.qualevik.fido.client.sdk.core.Error error) {
          timerManager.stop();
          String msg = "registerBiometric onUafRegistrationFailed() error: " + error.toString();
          if (error.getCode() != 3 && error.getCode() != 16) {
            printAndSendLog(msg, null);
          }
          switch (error.getCode()) {
            case 3:
              promise.resolve("FIDO|CANCEL/REGISTER");
              break;

            case 171:
              promise.reject("biometric_failure", "FIDO|ERROR/DEVICE_PERMANENTLY" + error.getCode());
              break;

            case 9:
              promise.reject("biometric_failure", "FIDO|ERROR/DEVICE_PERMANENTLY" + error.getCode());
              break;

            case 12:
              promise.reject("biometric_failure", "FIDO|ERROR/DEVICE_PERMANENTLY" + error.getCode());
              break;

            case 14:
              promise.resolve("FIDO|CANCEL/REGISTER");
              break;

            case 16:
              promise.reject("biometric_failure", "FIDO|ERROR/DEVICE_TERMINATED");
              break;

            case 17:
              promise.reject("biometric_failure", "FIDO|ERROR/DEVICE_PERMANENTLY" + error.getCode());
              break;
            default:
              promise.reject("biometric_failure", "FIDO|ERROR/GENERIC" + error.getCode());
              break;
          }
        }

        @Override
        public void onUserLockWarning() {
        }
      });
    } catch (Exception e) {
      timerManager.stop();
      printAndSendLog("registerBiometric occurs exception, ", e);
      promise.reject("biometric_failure", e.getMessage());
    }
  }

  /**
   * url, jobNumber, g and j form the enrol request and s sets setUseStaticXML; success resolves
   * true, and each failure kind rejects with its own prefix ("SDKFidoRegistration|",
   * "FidoRegistration|" or "Registration|") before the SDK message.
   */
  @ReactMethod
  public void registerByNative(String url, String jobNumber, String g, String j, boolean s, Promise promise) {
    EnrollRequestParams enrollRequestParams = new EnrollRequestParams(url, jobNumber, g, j);
    enrollRequestParams.setUseStaticXML(s);

    TimerManager timerManager = createTimerManager("registerByNative");
    timerManager.start();

    // Both loading hooks do nothing, so no loading UI is shown from this bridge.
    ILoadingListener loadingListener = new ILoadingListener() {
      @Override
      public void showLoading() {
      }

      @Override
      public void dismissLoading() {
      }
    };
    IRegistrationCallback callback = new IRegistrationCallback() {
      @Override
      public void onSDKRegistrationFailed(int i, String msg) {
        timerManager.stop();
        printAndSendLog("registerByNative onSDKRegistrationFailed, " + msg, null);
        promise.reject("biometric_failure", "SDKFidoRegistration|" + msg);
      }

      @Override
      public void onFidoRegistrationFailed(int i, String msg) {
        timerManager.stop();
        printAndSendLog("registerByNative onFidoRegistrationFailed, " + msg, null);
        promise.reject("biometric_failure", "FidoRegistration|" + msg);
      }

      @Override
      public void onRegistrationSuccess() {
        printAndSendLog("registerByNative received onRegistrationSuccess", null);
        timerManager.stop();
        promise.resolve(true);
      }

      @Override
      public void onRegistrationFailed(int i, int subCode, String msg) {
        timerManager.stop();
        printAndSendLog("registerByNative onRegistrationFailed, " + msg, null);
        promise.reject("biometric_failure", "Registration|" + msg);
      }

      // Answers true on every query, with no condition checked.
      @Override
      public boolean canGoNextStep() {
        return true;
      }
    };

    Fingerprint.getInstance().registration(enrollRequestParams, callback, loadingListener);
  }
  /**
   * Success resolves true; of the three failure callbacks, onFidoDeregistrationFailed has no
   * message, so it rejects with fixed text and the code reaches only RUM.
   */
  @ReactMethod
  public void resetBiometric(Promise promise) {
    Fingerprint.getInstance().reset(new IDeregistrationCallback() {
      @Override
      public void onDeregistrationSuccess() {
        promise.resolve(true);
      }

      @Override
      public void onDeregistrationFailed(int i, String s) {
        printAndSendLog("resetBiometric onDeregistrationFailed " + s, null);
        promise.reject("biometric_failure", s);
      }

      @Override
      public void onFidoDeregistrationFailed(int i) {
        printAndSendLog("resetBiometric onFidoDeregistrationFailed " + i, null);
        promise.reject("biometric_failure", "onFidoDeregistrationFailed");
      }

      @Override
      public void onSDKDeregistrationFailed(int code, String msg) {
        printAndSendLog("resetBiometric onSDKDeregistrationFailed " + msg, null);
        promise.reject("biometric_failure", msg);
      }
    });
  }

  /**
   * Only replaces the app ID on the singleton; SDK initialisation is not run again.
   */
  @ReactMethod
  public void setFidoAppId(String appId, Promise promise) {
    Fingerprint.getInstance().setFIDOAppID(appId);
    promise.resolve(true);
  }

  /**
   * No promise is returned; isTC true selects zh-HK and false selects English, and the SDK then
   * receives the updated context.
   */
  @ReactMethod
  public void setLang(boolean isTC) {
    updateResources(this.mContext, isTC ? SP4DLanguage.CHINESE : SP4DLanguage.ENGLISH);
    Fingerprint.getInstance().setContext(this.mContext);
  }

  /**
   * Counts fixed 5000 ms steps on the main looper: six ticks (5 … 30 s) and then onTimeout, unless
   * stop comes first; start while running is ignored, and start after stop begins again from zero.
   */
  private class TimerManager {
    private static final int INTERVAL = 5000; // 5 seconds in milliseconds
    private static final int TIMEOUT = 30000; // 30 seconds in milliseconds
    /**
     * Bound to the main looper, so ticks run on the UI thread whatever thread calls start or stop.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private TimerListener listener;
    private int elapsed = 0;
    /**
     * Checked again inside the runnable, so a run that was already due when stop was called does
     * nothing.
     */
    private boolean isRunning = false;

    public interface TimerListener {
      void onTick(int elapsedTime); // elapsedTime in milliseconds
      void onTimeout();
    }

    public TimerManager(TimerListener listener) {
      this.listener = listener;
    }

    public void start() {
      if (isRunning) {
        return;
      }
      isRunning = true;
      elapsed = 0;
      // The first tick comes one INTERVAL after start, not at once.
      handler.postDelayed(runnableTask, INTERVAL);
    }

    public void stop() {
      isRunning = false;
      // Removes any pending run; harmless on a timer that never started or has already stopped.
      handler.removeCallbacks(runnableTask);
    }

    private Runnable runnableTask = new Runnable() {
      @Override
      public void run() {
        if (!isRunning) {
          return;
        }
        // elapsed is updated before the tick so the listener sees the total, e.g. 10000 on the
        // second tick.
        elapsed += INTERVAL;
        if (listener != null) {
          listener.onTick(elapsed);
        }
        // At 25000 it reschedules; at 30000 it does not, so onTick(30000) always precedes
        // onTimeout.
        if (elapsed < TIMEOUT) {
          handler.postDelayed(this, INTERVAL);
        } else {
          // Cleared before onTimeout so that a later start is not ignored.
          isRunning = false;
          if (listener != null) {
            listener.onTimeout();
          }
        }
      }
    };
  }

  /**
   * Selects the locale in getLocaleByLanguage; setLang maps its boolean onto these two values.
   */
  public enum SP4DLanguage {
    CHINESE("Chi"),
    ENGLISH("Eng");

    public String language;

    SP4DLanguage(String language) {
      this.language = language;
    }
  }
}
