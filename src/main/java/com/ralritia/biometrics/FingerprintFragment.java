/*
 * Fragment that shows the fingerprint capture screen for the SDK's capture controller. start()
 * picks title and description strings by Fingerprint's InfoType (Login, ReAuthentication,
 * otherwise the enroll text) and begins capture with a DefaultCaptureCompleteListener, while
 * stop() ends capture. Its context comes from the Fingerprint singleton when the view is created.
 */
package com.ralritia.biometrics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualevik.sdk.authenticator.capture.BaseCaptureFragment;
import com.qualevik.sdk.authenticator.controller.FingerprintCaptureControllerProtocol;

public class FingerprintFragment extends BaseCaptureFragment
{
    /**
     * Passed to setParentActivityTerminationDelay in start(); 1000 ms is one second.
     */
    private static final int TERMINATION_DELAY_MILLIS = 1000;
    private Context mContext = null;
    @Override
    public FingerprintCaptureControllerProtocol getController()
    {
        return (FingerprintCaptureControllerProtocol) super.getController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // start() resolves its strings through this context, so it relies on onCreateView having
        // run first.
        mContext = Fingerprint.getInstance().getContext();

        return inflater.inflate(R.layout.finger_auth, container, false);
    }

    public void setController(FingerprintCaptureControllerProtocol controller)
    {
        super.setController(controller);
    }

    @Override
    protected void start()
    {

        // Without a controller nothing is shown and no capture starts.
        if (getController() != null)
        {
            setParentActivityTerminationDelay(TERMINATION_DELAY_MILLIS);

            // Enroll strings are the default; only Login and ReAuthentication replace them.
            int nameId = R.string.fingerprint_info_enroll;
            int textId = R.string.fingerprint_description_enroll;


            if (InfoType.Login == Fingerprint.getInstance().getInfoType()) {
                nameId = R.string.fingerprint_info;
                textId = R.string.fingerprint_description;
            } else if (InfoType.ReAuthentication == Fingerprint.getInstance().getInfoType()) {
                nameId = R.string.fingerprint_info_reauthenticate;
                textId = R.string.fingerprint_description_reauthenticate;
            }
            getController().setTitle(mContext.getString(nameId));

            getController().setDescription(mContext.getString(textId));
            getController().setSubTitle(mContext.getString(R.string.fingerprint_authentication));
            // This fragment is handed to the controller together with a new completion listener on
            // each start.
            getController().startCapture(this, new DefaultCaptureCompleteListener());
        }
    }

    @Override
    protected void stop()
    {
        // Capture is stopped only when a controller is set.
        if (getController() != null) {
            getController().stopCapture();
        }
    }
}
