/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): the capture screen. It shows
 * the fragment that the app's CaptureFragmentFactory names, acts as that fragment's controller (the
 * texts it sets go on screen and into the prompt) and verifies the user with the platform
 * BiometricPrompt.
 */
package com.qualevik.fido.client.sdk.ui;

import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualevik.fido.client.sdk.core.ErrorFactory;
import com.qualevik.fido.client.sdk.core.impl.UafClient;
import com.qualevik.sdk.authenticator.capture.BaseCaptureFragment;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.FingerprintCaptureControllerProtocol;

import java.util.concurrent.Executor;

public class CaptureActivity extends FragmentActivity implements FingerprintCaptureControllerProtocol, CaptureCompleteListener {
    private UafClient.Capture capture;
    private TextView title;
    private TextView subTitle;
    private TextView description;
    private CancellationSignal cancellation;
    private int terminationDelayMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        capture = UafClient.attach(this);
        if (capture == null) {
            finish();
            return;
        }
        if (UafClient.isScreenCaptureDisabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        subTitle = new TextView(this);
        description = new TextView(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        layout.addView(title);
        layout.addView(subTitle);
        layout.addView(description);
        layout.addView(container);
        setContentView(layout);
        try {
            BaseCaptureFragment fragment = (BaseCaptureFragment) capture.getScreen().newInstance();
            fragment.setController(this);
            fragment.setResultListener(this);
            getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commitNow();
        } catch (ReflectiveOperationException | ClassCastException e) {
            onCaptureFailed(ErrorFactory.UNEXPECTED_ERROR_CODE, e.toString());
        }
    }

    @Override
    public void setTitle(String text) {
        title.setText(text);
    }

    @Override
    public void setDescription(String text) {
        description.setText(text);
    }

    @Override
    public void setSubTitle(String text) {
        subTitle.setText(text);
    }

    @Override
    public void startCapture(Fragment fragment, final CaptureCompleteListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            listener.onCaptureFailed(ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE, "BiometricPrompt needs Android 9");
            return;
        }
        terminationDelayMillis = ((BaseCaptureFragment) fragment).getParentActivityTerminationDelay();
        cancellation = new CancellationSignal();
        Executor executor = getMainExecutor();
        new BiometricPrompt.Builder(this).setTitle(title.getText()).setSubtitle(subTitle.getText())
                .setDescription(description.getText())
                .setNegativeButton(getString(android.R.string.cancel), executor, (dialog, which) -> cancellation.cancel())
                .build()
                .authenticate(cancellation, executor, new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        listener.onCaptureComplete();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        capture.attemptFailed();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence message) {
                        listener.onCaptureFailed(UafClient.errorOf(errorCode), String.valueOf(message));
                    }
                });
    }

    @Override
    public void stopCapture() {
        if (cancellation != null) {
            cancellation.cancel();
        }
    }

    @Override
    public void onCaptureComplete() {
        capture.succeed();
        finishLater();
    }

    @Override
    public void onCaptureFailed(int code, String message) {
        capture.fail(code, message);
        finishLater();
    }

    private void finishLater() {
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, terminationDelayMillis);
    }
}
