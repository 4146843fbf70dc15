package com.ralritia.biometrics;

import com.ralritia.biometrics.core.business.model.FidoAuthenticatorStatusModel;

public interface IAuthenticatorStatusCallback {
    /**
     * The model is null when the server gave no usable reply.
     */
    void onRequestComplete(FidoAuthenticatorStatusModel authenticatorStatusModel);
}
