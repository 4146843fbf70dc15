/*
 * Runs the fingerprint check for an authentication, deferring to the inherited registration flow
 * when getKey() returns a value or the fingerprint auth key is already in the key store. Otherwise
 * it builds the factor itself: it reads style flags and a properties bundle from the fragment's
 * extensions, then either creates a factor with no prompt and completes at once, or shows the
 * prompt and routes handler callbacks to completion or failure. Key-store type, data-store type
 * and key attestation are written into the info extensions for the caller. Results show the
 * verification message in place of the enrollment one.
 */
package com.qualevik.sdk.authenticator.capture.v2;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.qualevik.sdk.authenticator.R;
import com.qualevik.sdk.authenticator.authenticator.GlobalSettings;
import com.qualevik.sdk.authenticator.util.SharedPreference;
import com.qualevik.sdk.device.IXAAuthenticationHandler;
import com.qualevik.sdk.device.IXAFactor;
import com.qualevik.sdk.device.IXAFingerprintFactor;
import com.qualevik.sdk.device.util.DeviceInfo;

import java.security.UnrecoverableKeyException;

public class AuthenticateFingerprintFragment extends RegisterFingerprintFragment {

	@Override
	protected void authenticate() {
		setMessagingEnabled(true);

		boolean keyAvailable;
		try {
			// The key store is only queried when getKey() is null, and the superclass caches that
			// answer for the fragment's lifetime.
			keyAvailable = getKey() != null || isFingerprintAuthKeyPresent();
		} catch (UnrecoverableKeyException e) {
			// This catch must come before the generic one, so an unreadable key maps to 1007
			// rather than the generic code 2.
			endCaptureWithError(1007, getString(R.string.error_keys_invalidated));
			return;
		} catch (Exception e) {
			endCaptureWithError(2, "");
			return;
		}

		if (keyAvailable) {
			Log.d("DAON", "noFLAM");
			// The inherited path repeats its own registered-print check and decides whether this
			// counts as an initial registration.
			super.authenticate();
			return;
		}

		try {
			Log.d("DAON", "FLAM");
			if (!IXAFingerprintFactor.hasRegisteredFinger(getContext())) {
				//Device has no registered prints
				endCaptureWithError(1001, getString(R.string.error_no_prints));
			} else {
				//Make sure the STORE key is passed to the IXAFactor constructor
				String keyName = getKey() == null ? "daon.fingerprint" : getKey();
				// Factor style flags
				int style = 16;

				Bundle properties = new Bundle();
				// The challenge extension is Base64 text. Malformed input makes Base64.decode
				// throw IllegalArgumentException, which reaches the generic catch and ends with
				// code 2. When the extension is absent, no attestation is recorded later.
				String challenge = getExtension("key.attestation.challenge", null);

				if (challenge != null) {
					properties.putByteArray("key.property.attestation.challenge", Base64.decode(challenge, Base64.DEFAULT));
				}
				String keyStoreOrder = getExtension("keyStoreOrder", null);
				if (keyStoreOrder != null) {
					properties.putString("keyStoreOrder", keyStoreOrder);
				}

				if (getBooleanExtension("platformApiOnly", false)) {
					style |= 0x20;
				}

				if (getBooleanExtension("enrollment.invalidate", false)) {
					// 0x48 is 0x40 | 0x08, so this sets two bits; the registration path sets only
					// 0x40, and defaults that extension to true where this path defaults it to
					// false.
					style |= 0x48;
				}
				if (isEnableBackupAuthenticator()) {
					style |= 0x80;
				}
				Boolean sdkEnforcedForcedUsage = GlobalSettings.getInstance().isForceFingerprintAPIUsage();
				if (DeviceInfo.isAPIVersionP() && !sdkEnforcedForcedUsage) {
					style |= 0x100;
				}
				if (isSilentRegistration()) {
					// Any exception from the silent factor reaches the catches below; otherwise
					// the capture completes with no delay and without registering keys.
					authenticateSilently(keyName, style, properties, challenge);
					captureComplete(0);
				} else {
					fp = new IXAFingerprintFactor(getActivity(), keyName, null, style, properties);
					//Set custom fragment if supplied by the capture fragment factory
					setCustomCaptureFragment(fp);
					if (isManaged()) {
						Log.d("DAON", "Set fragment container " + R.id.fragment);
						fp.setFragmentContainerId(R.id.fragment);
					}

					//If using STORE then record the key and data store types and the key attestation
					if (getKey() != null) {
						getInfoExtensions().putString("keyStoreType", fp.getKeyStoreType());
						getInfoExtensions().putString("dataStoreType", fp.getDataStorageType());

						if (challenge != null) {
							String keyAttestationData = fp.getKeyAttestationData(getKey());
							if (keyAttestationData != null) {
								getInfoExtensions().putString("key.attestation", keyAttestationData);
							} else {
								// When a challenge was given but no attestation data came back,
								// the literal "p" is stored, so "key.attestation" is always
								// present whenever a challenge was supplied.
								getInfoExtensions().putString("key.attestation", "p");
							}
						}
					}

					fp.setChallenge("challenge".getBytes());
					fp.authenticate(new IXAAuthenticationHandler() {
						@Override
						public void onAuthenticationAttempt(int numAttempts) {
							// The attempt count is shared with the superclass, which copies it
							// into the info extensions and the notification bundle.
							attempt = numAttempts;
							notifyVerificationAttemptFailed();
						}

						@Override
						public void onAuthenticationComplete(byte[] signature) {
							isAuthenticationComplete = true;
							// This preference key equals getCounterStorageId(), so a successful
							// match clears the stored failure counter.
							SharedPreference.remove(getContext(), "PREFS_DAON_FingerprintCounter");
							if (getBooleanExtension("cancelFragmentOnAuthComplete", false)) {
								fp.cancel(true);
							}
							onAuthenticationResult(new AuthenticationResult(0));
							// Unlike registration, success here calls captureComplete rather than
							// completeCaptureAndRegisterKeys.
							captureComplete(getFragmentFinishDelay());
						}

						@Override
						public void onAuthenticationInfo(int infoCode, CharSequence infoMessage) {
						}

						@Override
						public void onAuthenticationFailed(int reasonCode) {
							endCaptureWithAuthenticationFailure(reasonCode);
						}
					});
				}
			}
		} catch (IllegalStateException e) {
			endCaptureWithError(1002, getString(R.string.error_device_lock_disabled));
		} catch (Exception e) {
			Log.e("DAON", "Finger authenticate exception: " + e.getMessage(), e);
			endCaptureWithError(2, "");
		}
	}

	@Override
	protected void onAuthenticationResult(AuthenticationResult result) {
		if (result.getCode() == 0) {
			showMessage(R.string.fingerprint_verify_complete, false);
		} else {
			onAuthenticationError();
			if (result.getCode() != 5) {
				showMessage(getStatusMessage(result.getCode()), false);
			}
		}
	}

	/**
	 * Creating the factor with bit 4 added to the style is the whole action, with no prompt shown.
	 * Attestation is looked up with getKey() rather than keyName, and any exception propagates to
	 * authenticate's handlers.
	 */
	private void authenticateSilently(final String keyName, int style, Bundle properties, String challenge) throws Exception {
		// Create the factor without showing a prompt and record its store types
		IXAFactor ixaFactor = new IXAFactor(getActivity(), keyName, null,
				style | 4,
				properties);
		getInfoExtensions().putString("keyStoreType", ixaFactor.getKeyStoreType());
		getInfoExtensions().putString("dataStoreType", ixaFactor.getDataStorageType());

		if (challenge != null) {
			String keyAttestationData = ixaFactor.getKeyAttestationData(getKey());
			if (keyAttestationData != null) {
				getInfoExtensions().putString("key.attestation", keyAttestationData);
			} else {
				getInfoExtensions().putString("key.attestation", "p");
			}
		}
	}
}
