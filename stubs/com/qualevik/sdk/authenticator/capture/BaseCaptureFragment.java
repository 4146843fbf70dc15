/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): base of a capture screen:
 * the capture runs while the fragment is resumed.
 */
package com.qualevik.sdk.authenticator.capture;

import androidx.fragment.app.Fragment;

import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.FingerprintCaptureControllerProtocol;

public abstract class BaseCaptureFragment extends Fragment {
    private FingerprintCaptureControllerProtocol controller;
    private CaptureCompleteListener resultListener;
    private int terminationDelayMillis;

    public FingerprintCaptureControllerProtocol getController() {
        return controller;
    }

    public void setController(FingerprintCaptureControllerProtocol controller) {
        this.controller = controller;
    }

    /** Where DefaultCaptureCompleteListener hands the outcome on. */
    public void setResultListener(CaptureCompleteListener resultListener) {
        this.resultListener = resultListener;
    }

    /** How long the capture screen stays after the outcome. */
    protected void setParentActivityTerminationDelay(int millis) {
        terminationDelayMillis = millis;
    }

    public int getParentActivityTerminationDelay() {
        return terminationDelayMillis;
    }

    protected abstract void start();

    protected abstract void stop();

    @Override
    public void onResume() {
        super.onResume();
        start();
    }

    @Override
    public void onPause() {
        stop();
        super.onPause();
    }

    public class DefaultCaptureCompleteListener implements CaptureCompleteListener {
        @Override
        public void onCaptureComplete() {
            if (resultListener != null) {
                resultListener.onCaptureComplete();
            }
        }

        @Override
        public void onCaptureFailed(int code, String message) {
            if (resultListener != null) {
                resultListener.onCaptureFailed(code, message);
            }
        }
    }
}
