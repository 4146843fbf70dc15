/*
 * An SDK capture activity that can let the user pick one of several accounts and exposes its live
 * instance through a static field. chooseAccount builds a chooser bound to this activity, and the
 * chooser's result returns through onActivityResult, which forwards it. The instance is set in
 * onCreate and cleared in onDestroy, so getInstance returns null whenever no such activity is
 * alive.
 */
package com.ralritia.biometrics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.qualevik.fido.client.sdk.core.IChooseAccountCallback;
import com.qualevik.fido.client.sdk.model.AccountInfo;
import com.qualevik.fido.client.sdk.ui.UserAccountChooser;
import com.qualevik.sdk.authenticator.capture.CaptureActivity;

public class CustomIXAFingerprintCaptureFragment extends CaptureActivity {
    private final static int REQ_CODE_CHOOSE_ACCOUNT = 1;
    private TextView fingerprintInfoTV,fingerprintDesTV;
    private Button cancelButton;
    private Context mContext = null;
    private static CustomIXAFingerprintCaptureFragment instance;
    public static CustomIXAFingerprintCaptureFragment getInstance() {
        return instance;
    }

    private UserAccountChooser userAccountChooser;

    UserAccountChooser mUserAccountChooser;

    public void chooseAccount(AccountInfo[] accounts, IChooseAccountCallback callback) {

        // Each call replaces the previous chooser, so only the latest callback gets results.
        userAccountChooser = new UserAccountChooser (this, REQ_CODE_CHOOSE_ACCOUNT);
        userAccountChooser.chooseAccount (accounts, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        // Every result is forwarded whatever its request code; the check covers results arriving
        // before chooseAccount was called.
        if (userAccountChooser != null){
            userAccountChooser.processActivityResult (requestCode, resultCode, data);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy ();
        instance = null;
    }
}
