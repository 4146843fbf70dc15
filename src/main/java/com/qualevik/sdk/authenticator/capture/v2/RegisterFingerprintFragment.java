/*
 * Drives a fingerprint capture from the fragment lifecycle. onStart, onResume and visibility
 * changes set startPending and call start, which runs authenticate once per pending start until
 * authentication completes. authenticate derives style flags from extensions and creates a factor
 * under the alias from KeyAliasHelper, resetting the alias and retrying once on an unrecoverable
 * key. It then either finishes silently or prompts and routes handler callbacks to completion or
 * endCaptureWithAuthenticationFailure. stop cancels the running factor and, for an unfinished
 * initial registration, deletes the auth key. Failed attempts are counted in GlobalAuthAttempts
 * and reported through notifyVerificationAttemptFailed.
 */
package com.qualevik.sdk.authenticator.capture.v2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.AuthenticatorSdk;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.authenticator.GlobalAuthAttempts;
import com.qualevik.sdk.authenticator.R;
import com.qualevik.sdk.authenticator.keys.KeyAliasHelper;
import com.qualevik.sdk.authenticator.authenticator.GlobalSettings;
import com.qualevik.sdk.authenticator.capture.CaptureFragment;
import com.qualevik.sdk.authenticator.util.SharedPreference;
import com.qualevik.sdk.crypto.SecureKeyStore;
import com.qualevik.sdk.crypto.SecureStorageFactory;
import com.qualevik.sdk.crypto.exception.SecurityFactoryException;
import com.qualevik.sdk.device.IXAAuthenticationHandler;
import com.qualevik.sdk.device.IXAFactor;
import com.qualevik.sdk.device.IXAFingerprintCaptureFragment;
import com.qualevik.sdk.device.IXAFingerprintFactor;
import com.qualevik.sdk.device.util.DeviceInfo;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.UnrecoverableKeyException;

public class RegisterFingerprintFragment extends CaptureFragment {
	/**
	 * Last attempt count from the handler; copied into the info extensions and each attempt
	 * bundle.
	 */
	protected int attempt;
	protected boolean isAuthenticationComplete = false;
	/**
	 * Set by cancelFragmentOnLockout for codes 7 and 2003 and cleared by every start. While set, a
	 * later failure with code 7 is dropped in endCaptureWithAuthenticationFailure.
	 */
	protected boolean lockedOutBySdk;
	/**
	 * The prompting factor currently running; cancelFingerprintAuthentication nulls it only when
	 * an activity is attached.
	 */
	protected IXAFingerprintFactor fp;
	/**
	 * Marks a stop caused by onPause, so that onStart restarts the capture even for a managed
	 * fragment.
	 */
	private boolean stoppedByPause;
	private boolean showing;
	/**
	 * True when a store key is set but the auth key was absent. While true, an error or an
	 * unfinished stop deletes the auth key. If reading the key store throws
	 * UnrecoverableKeyException, the previous value is kept.
	 */
	private boolean initialRegistration;
	private CaptureFragment.Delay fragmentFinishDelay = CaptureFragment.Delay.DEFAULT;
	/**
	 * Consumed by start, so each set produces at most one authenticate call.
	 */
	private boolean startPending;
	/**
	 * Set by onStart so the onResume that follows skips its own start; onResume clears it again.
	 */
	private boolean startCalled;
	private boolean backupAuthenticatorEnabled;
	/**
	 * Cache of the key-store lookup; null means not yet queried. It is not refreshed after
	 * deleteFingerprintAuthKey removes the key.
	 */
	private Boolean fingerprintAuthKeyPresent = null;
	/**
	 * Set once a failure has ended the capture, so stop neither cancels nor deletes the key again;
	 * each authenticate clears it.
	 */
	private boolean failureEnded = false;
	public static final String CUSTOM_FINGER_CAPTURE_FRAGMENT_ID = "custom.finger.capture.fragment";

	protected void authenticate() {
		Log.d("fingerfragment", "authenticate()");
		// Cleared first so that stop behaves normally for this new run.
		failureEnded = false;
		setMessagingEnabled(true);

		if (!IXAFingerprintFactor.hasRegisteredFinger(getContext())) { //Need at least one
			endCaptureWithError(1001, getString(R.string.error_no_prints));
		} else {
			//Check whether this is an initial registration
			//If the canary key has been invalidated then we ignore this and continue processing
			try {
				//If there's a store key and its' not already there,
				//then we assume it's an initial registration
				initialRegistration = (getKey() != null && !isFingerprintAuthKeyPresent());
			} catch (UnrecoverableKeyException uke) {
				//Canary key corrupted. Ignore
				Log.w("DAON", "Canary key corrupted. Continue processing.");
			} catch (Exception e) {
				// Any other key-store error ends the capture with code 2 before a factor is
				// created.
				endCaptureWithError(2, "");
				return;
			}
			Log.d("fingerfragment", "authenticate(): initialReg = " + initialRegistration);

			// keyName only picks the base style; both factors below use the KeyAliasHelper alias
			// instead.
			String keyName = getKey();
			try {
				// Factor style flags
				int style = keyName == null ? 26 : 24;

				// The base style is 26 without a key and 24 with one; the two differ only in bit
				// 2. Each extension below ORs in one more flag.
				if (getBooleanExtension("platformApiOnly", false)) {
					style |= 0x20;
				}

				// This defaults to true, so 0x40 is set unless the extension is explicitly false.
				boolean enrollmentInvalidate = getBooleanExtension("enrollment.invalidate", true);
				if (enrollmentInvalidate) {
					style |= 0x40;
				}
				if (backupAuthenticatorEnabled) {
					style |= 0x80;
				}
				//Enable usage of Fingerprint API for Android P - unless the SDK enforces Biometric API usage
				Boolean sdkEnforcedForcedUsage = GlobalSettings.getInstance().isForceFingerprintAPIUsage();
				if (DeviceInfo.isAPIVersionP() && !sdkEnforcedForcedUsage) {
					style |= 0x100;
				}

				// isSilentRegistration already requires a key, so this branch only runs with a
				// store key set.
				if (isSilentRegistration()) {
					// Create the factor without showing a prompt and complete the capture directly
					try {
						// The factor is built only for its effect on the key. On
						// UnrecoverableKeyException the alias is reset and creation tried once
						// more; a second UnrecoverableKeyException falls to the generic catch and
						// ends with code 2.
						new IXAFactor(getActivity(), KeyAliasHelper.getKeyAlias(getContext()),
								null, style | 4, null);
					} catch (UnrecoverableKeyException ex) {
						// catch invalidated keys
						KeyAliasHelper.resetKeyAlias(getContext());
						new IXAFactor(getActivity(), KeyAliasHelper.getKeyAlias(getContext()),
								null, style | 4, null);
					}
					// Marked complete before completing, so a later stop does not delete the newly
					// created key.
					isAuthenticationComplete = true;
					completeCaptureAndRegisterKeys(0);
				} else {
					try {
						fp = new IXAFingerprintFactor(getActivity(), KeyAliasHelper.getKeyAlias(getContext()), null, style, null);
					} catch (UnrecoverableKeyException ex) {
						// catch invalidated keys
						if (getKey() == null) {
							// Without a store key, an unrecoverable key is not reset and is
							// reported as 1002; with a key, the alias is reset and the factor
							// rebuilt once.
							endCaptureWithError(1002, getString(R.string.error_device_lock_disabled));
							return;
						}
						KeyAliasHelper.resetKeyAlias(getContext());
						fp = new IXAFingerprintFactor(getActivity(), KeyAliasHelper.getKeyAlias(getContext()), null, style, null);
					}
					//Set custom fragment if supplied by the capture fragment factory
					setCustomCaptureFragment(fp);
					if (isManaged()) {
						fp.setFragmentContainerId(R.id.fragment);
					}

					fp.setChallenge("challenge".getBytes());
					fp.authenticate(new IXAAuthenticationHandler() {
						@Override
						public void onAuthenticationAttempt(int numAttempts) {
							Log.d("fingerfragment", "onAuthenticationAttempt(" + numAttempts + ")");
							attempt = numAttempts;
							notifyVerificationAttemptFailed();
						}

						@Override
						public void onAuthenticationComplete(byte[] signature) {
							Log.d("fingerfragment", "onAuthenticationComplete()");
							isAuthenticationComplete = true;
							// The callback can arrive after the fragment is detached, so the
							// counter is only cleared while a context exists.
							if (getContext() != null) {
								SharedPreference.remove(getContext(), "PREFS_DAON_FingerprintCounter");
							}
							if (getBooleanExtension("cancelFragmentOnAuthComplete", false)) {
								cancelFingerprintAuthentication();
							}
							onAuthenticationResult(new AuthenticationResult(0));
							// Success registers keys here, applying the configured finish delay.
							completeCaptureAndRegisterKeys(0, 0, getFragmentFinishDelay());
						}

						@Override
						public void onAuthenticationInfo(int infoCode, CharSequence infoMessage) {
						}

						@Override
						public void onAuthenticationFailed(int reasonCode) {
							Log.d("fingerfragment", "onAttemptFailed(" + reasonCode + ")");
							endCaptureWithAuthenticationFailure(reasonCode);
						}
					});
				}
			} catch (IllegalStateException | InvalidAlgorithmParameterException e) {
				endCaptureWithError(1002,
						getString(R.string.error_device_lock_disabled));
			} catch (Exception e) {
				Log.e("DAON", "Finger authenticate exception: " + e.getMessage(), e);
				endCaptureWithError(2, "");
			}
		}
	}

	/**
	 * Reports code 5 with no delay. captureFailed's lockout check is false for 5, so it only
	 * forwards the failure.
	 */
	protected void cancelCapture() {
		cancelFingerprintAuthentication();
		captureFailed(5, null, 0);
	}

	/**
	 * Handles whether fragment is to be cancelled whenever
	 * a lockout signal has been propagated from the SDK to the fragment.
	 *
	 * @param errorCode error code
	 * @return <code>boolean</code> indicating whether the fragment
	 * should be cancelled
	 */
	protected boolean cancelFragmentOnLockout(int errorCode) {
		// Codes 7 and 2003 always set lockedOutBySdk, but request cancelling the prompt only for
		// managed fragments.
		if (errorCode == 7 ||
				errorCode == 2003) {
			Log.d("fingerfragment", "cancel fragment on lockout");
			lockedOutBySdk = true;
			if (isManaged())
				return true;
		}
		return false;
	}

	@Override
	protected void captureFailed(int reasonCode, String message, long delay) {
		if (cancelFragmentOnLockout(reasonCode)) {
			Log.d("fingerfragment", "Cancel fingerprint dialog on lock.");
			cancelFingerprintAuthentication();
		}
		super.captureFailed(reasonCode, message, delay);
	}

	/**
	 * Every failure is logged and swallowed, so callers continue; the cached presence flag is left
	 * unchanged.
	 */
	protected void deleteFingerprintAuthKey() {
		try {
			Log.d("fingerfragment", "deleteFingerprintAuthKey()");
			getAuthKeyStore().removeKey(KeyAliasHelper.getKeyAlias(getContext()));
		} catch (KeyStoreException kse) {
			Log.w("DAON",
					"Failed to remove " + KeyAliasHelper.getKeyAlias(getContext())
							+ " probably because it has been invalidated by the OS");
		} catch (Exception e) {
			Log.e("DAON", "Failed to remove " + KeyAliasHelper.getKeyAlias(getContext()) + ".", e);
		}
	}

	protected void endCaptureWithError(int reasonCode, String message) {
		captureFailed(reasonCode, message, 0);
	}

	/**
	 * Each call asks the factory for a key store with the "EC" algorithm property.
	 */
	protected SecureKeyStore getAuthKeyStore() throws SecurityFactoryException {
		Bundle properties = new Bundle();
		properties.putString("key.property.algorithm",
				"EC");
		return SecureStorageFactory.getKeyStoreInstance(getContext(), properties);
	}

	protected String getStatusMessage(int reasonCode) {
		// Returns null when detached, so getString is never called without a host. Codes 5 and 10
		// share the cancel text, 1010 gives an empty string, and unlisted codes give the default
		// error.
		if (getActivity() == null || !isAdded()) {
			return null;
		}
		switch (reasonCode) {
			case 1001:
				return getString(R.string.error_no_prints);
			case 3:
				return getString(R.string.error_timeout);
			case 1:
				return getString(R.string.error_hw_unavailable);
			case 7:
				return getString(R.string.error_lockout);
			case 5:
			case 10:
				return getString(R.string.error_cancel);
			case 9:
				return getString(R.string.error_permanent_lockout);
			case 1002:
				return getString(R.string.error_device_lock_disabled);
			case 1004:
				return getString(R.string.error_no_challenge);
			case 1005:
				return getString(R.string.error_no_keys);
			case 1003:
				return getString(R.string.error_no_private_key);
			case 1006:
				return getString(R.string.error_sign);
			case 1010:
				return "";
			case 1008:
				return getString(R.string.error_user_not_authenticated);
			case 1009:
				return getString(R.string.error_permission_denied);
			case 1007:
				return getString(R.string.error_keys_invalidated);
			default:
				return getString(R.string.error_default);
		}
	}

	protected boolean isFingerSdkLocking() {
		return getBooleanExtension("sdk.locking", false);
	}

	/**
	 * Whether the biometric authentication UI should be
	 * skipped and the request handled silently.
	 * To utilize, a key must be set.
	 *
	 * @return <code>boolean</code> indicating whether
	 * authentication is handled silently
	 */
	public boolean isSilentRegistration() {
		// Either extension enables silent mode, but only with a key; for example silent=true with
		// a null key gives false.
		boolean isSilent = (getBooleanExtension("silent.registration", false) || getBooleanExtension("silent", false));
		return isSilent && (getKey() != null);
	}

	public boolean isVerificationAttemptOnCancel() {
		return getBooleanExtension("verificationAttemptOnCancel", false);
	}

	protected void notifyVerificationAttemptFailed() {
		notifyVerificationAttemptFailed(false, 0);
	}

	@Override
	protected void onAttempt(int attempts, boolean failed) {
		if (failed) {
			showMessage(R.string.fingerprint_verify_warning, false);
		}
	}

	protected void onAuthenticationResult(AuthenticationResult result) {
		if (result.getCode() == 0) {
			showMessage(R.string.fingerprint_enroll_complete, false);
		} else {
			onAuthenticationError();
			if (result.getCode() != 5) {
				showMessage(getStatusMessage(result.getCode()), false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("fingerfragment", "onCreateView()");
		final View view = inflater.inflate(R.layout.daon_fingerprint, container, false);
		return view;
	}

	@Override
	public void onPause() {
		Log.d("fingerfragment", "onPause()");
		super.onPause();
		// Only a capture that is showing is stopped. The flag lets onStart restart it after the
		// pause.
		if (showing) {
			showing = false;
			stoppedByPause = true;
			stop();
		}
	}

	@Override
	public void onResume() {
		Log.d("fingerfragment", "onResume(). startCalled = " + startCalled);
		super.onResume();
		// After onStart has already started a capture, this resume skips it and clears the flag,
		// so an onStart then onResume pair starts once. A resume with no preceding onStart starts
		// the capture itself.
		if (!startCalled) {
			showing = true;
			stoppedByPause = false;
			startPending = true;
			start();
		} else {
			startCalled = false;
		}
	}

	@Override
	public void onStart() {
		Log.d("fingerfragment", "onStart()");
		super.onStart();

		startCalled = true;

		// Unmanaged fragments always start here. Managed ones start only after a pause-stop;
		// otherwise they wait for setMenuVisibility.
		if (!isManaged() || stoppedByPause) {
			showing = true;
			stoppedByPause = false;
			startPending = true;
			start();
		}
	}

	@Override
	protected void onVisible(boolean visible) {
		Log.d("fingerfragment", "onVisible(). visible = " + visible + ", showing = " + showing);
		// Starts only if not already showing and stops only if showing, so repeated calls with the
		// same value do nothing.
		if (visible) {
			if (!showing) {
				showing = true;
				startPending = true;
				start();
			}
		} else {
			if (showing) { //Ignore spurious call with visible == false
				showing = false;
				stop();
			}
		}
	}

	protected void setCustomCaptureFragment(IXAFingerprintFactor fp) throws Exception {
		CaptureFragmentFactory captureFragmentFactory = AuthenticatorSdk.getInstance().getCaptureFragmentFactory();
		if (captureFragmentFactory != null) {
			Class clazz = captureFragmentFactory.getExtraAuthenticationFragment(Authenticator.Factor.FINGERPRINT,
					Authenticator.Type.STANDARD, CUSTOM_FINGER_CAPTURE_FRAGMENT_ID);
			if (clazz != null) {
				// The class is instantiated by reflection. A missing no-arg constructor or a class
				// of the wrong type throws, and authenticate turns that into code 2.
				fp.setCaptureFragment((IXAFingerprintCaptureFragment)clazz.newInstance());
			}
		}
	}

	@Override
	public void setMenuVisibility(final boolean visible) {
		Log.d("fingerfragment", "setMenuVisibility(). visible = " + visible);
		super.setMenuVisibility(visible);
		// Recorded before any waiting, so the background thread can see a later change to false.
		mManagedVisible = visible;
		if (visible) {
			if (isFragmentUIActive()) {
				onVisible(true);
			} else {
				//Wait in the background until the fragment UI is active
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The loop polls every 500 ms on the shared semaphore. An exception
							// leaves the loop through the catch, but the post below still runs.
							while (!isFragmentUIActive()) {
								synchronized (semaphore) {
									semaphore.wait(500);
								}
							}
						} catch (Exception e) {
							Log.e("DAON", "THREAD: " + e.getMessage());
						}

						//Process visibility (unless toggled off immediately)
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Re-checked on the handler thread, so a visibility turned off
								// while waiting is not started.
								if (mManagedVisible) {
									onVisible(visible);
								}
							}
						});
					}
				}).start();
			}
		} else {
			if (isFragmentUIActive()) {
				onVisible(false);
			}
		}
	}

	protected void stop() {
		Log.d("fingerfragment", "stop()");
		// After a failure has ended the capture, stop does nothing.
		if (!failureEnded) {
			cancelFingerprintAuthentication();
			// With cancelOnLoseFocus, an incomplete capture the parent did not cancel is reported
			// as cancel code 5. Otherwise only the key of an unfinished initial registration is
			// removed.
			if (getBooleanExtension("cancelOnLoseFocus", false)
					&& !isAuthenticationComplete
					&& !isCancelledByParentActivity()) {
				Log.d("fingerfragment", "Cancel on pause");
				onAuthenticationResult(new AuthenticationResult(5));
				cancelCapture();
			} else {
				//Remove the key of an unfinished initial registration
				if (initialRegistration && !isAuthenticationComplete) {
					deleteFingerprintAuthKey();
				}
			}
		}
	}

	protected void endCaptureWithAuthenticationFailure(int reasonCode) {
		failureEnded = true;
		onAuthenticationResult(new RegisterFingerprintFragment.AuthenticationResult(reasonCode));
		String message = getStatusMessage(reasonCode);
		// Cancels (5 and 10) are counted only when verificationAttemptOnCancel is set; any other
		// code is always counted.
		if (isVerificationAttemptOnCancel() || (reasonCode != 5 && reasonCode != 10)) {
			notifyVerificationAttemptFailed(true, reasonCode);
		}
		// A cancel in a managed fragment is reported as not cancelable.
		boolean isManagedCancel = isManaged() && (reasonCode == 5 || reasonCode == 10);

		boolean isCancelable = !isManagedCancel;

		// For code 7 after an SDK lockout, nothing is reported. Otherwise the prompt is cancelled
		// before reporting.
		if (reasonCode == 7) {
			if (lockedOutBySdk) {
				// Don't process.
				Log.d("fingerfragment", "Already locked out by SDK. Don't process failure.");
				return;
			} else {
				Log.d("fingerfragment", "Cancel fingerprint dialog on lock.");
				cancelFingerprintAuthentication();
			}
		}
		// Code 5 is never passed to captureFailed here. With verificationAttemptOnCancel false it
		// only updates the message and key cleanup through onAuthenticationResult.
		if (reasonCode != 5) {
			captureFailed(reasonCode, message, 0, isCancelable);
		}
	}

	protected boolean isFingerprintAuthKeyPresent() throws Exception {
		if (fingerprintAuthKeyPresent == null) {
			fingerprintAuthKeyPresent = getAuthKeyStore().hasKey(KeyAliasHelper.getKeyAlias(getContext()));
		}
		return fingerprintAuthKeyPresent;
	}

	protected void notifyVerificationAttemptFailed(boolean cancel, int reasonCode) {
		boolean sdkLocking = isFingerSdkLocking();
		// The global counter grows only for non-cancel attempts when sdk.locking is off.
		if (!cancel && !sdkLocking) {
			GlobalAuthAttempts.getInstance().increment();
		}
		getInfoExtensions().putInt("info.attempts", attempt);
		Bundle bundle = new Bundle();
		if (cancel) {
			bundle.putInt("errorCode", reasonCode);
		}
		bundle.putInt("attempt", attempt);
		bundle.putInt("globalAttempt", GlobalAuthAttempts.getInstance().getValue());

		// With no key, a plain attempt under sdk.locking follows the lock path. For example
		// getKey() null, cancel false and sdk.locking true calls incrementFailuresAndCheckForLock
		// without touching the global counter.
		boolean isAuthenticator = (getKey() == null && !cancel && sdkLocking);
		if (isAuthenticator) {
			//Authenticator authentication
			incrementFailuresAndCheckForLock(bundle, getFragmentFinishDelay());
		} else {
			notifyVerificationAttemptFailed(getHandlerID(), bundle, 0L);
		}
	}

	protected void onAuthenticationError() {
		if (initialRegistration) {
			deleteFingerprintAuthKey();
		}
	}

	private void cancelFingerprintAuthentication() {
		Log.d("fingerfragment", "cancelFingerprintAuthentication");
		if (fp != null) {
			// With no activity attached the factor is neither cancelled nor cleared.
			if (getActivity() != null) {
				fp.cancel(true);
				fp = null;
			}
		}
	}

	@Override
	protected void start() {
		// Runs only for a pending start on an incomplete capture, clearing the lockout flag and
		// the pending flag before authenticate runs synchronously.
		if (startPending && !isAuthenticationComplete) {
			lockedOutBySdk = false;
			startPending = false;
			Log.d("fingerfragment", "start()");
			super.start();
			stopWatch.start();

			Log.d("fingerfragment", "call authenticate with no delay");
			authenticate();
		}
	}

	@Override
	protected String getCounterStorageId() {
		// This is the same preference key removed on a successful match.
		return "PREFS_DAON_FingerprintCounter";
	}

	public CaptureFragment.Delay getFragmentFinishDelay() {
		return fragmentFinishDelay;
	}

	public boolean isEnableBackupAuthenticator() {
		return backupAuthenticatorEnabled;
	}

	protected boolean isShowing() {
		return showing;
	}

	public void setEnableBackupAuthenticator(boolean backupAuthenticatorEnabled) {
		this.backupAuthenticatorEnabled = backupAuthenticatorEnabled;
	}

	public void setFragmentFinishDelay(CaptureFragment.Delay fragmentFinishDelay) {
		this.fragmentFinishDelay = fragmentFinishDelay;
	}


	/**
	 * Immutable result code. The code here treats 0 as success and 5 as cancel, and for a cancel
	 * the status message is not shown.
	 */
	class AuthenticationResult {
		private final int code;

		AuthenticationResult(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}
