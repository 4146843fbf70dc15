/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): what a fingerprint capture
 * fragment drives: the prompt's texts and the capture.
 */
package com.qualevik.sdk.authenticator.controller;

import androidx.fragment.app.Fragment;

public interface FingerprintCaptureControllerProtocol {
    void setTitle(String title);

    void setDescription(String description);

    void setSubTitle(String subTitle);

    void startCapture(Fragment fragment, CaptureCompleteListener listener);

    void stopCapture();
}
