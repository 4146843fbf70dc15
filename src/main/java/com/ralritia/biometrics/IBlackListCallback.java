package com.ralritia.biometrics;

import com.ralritia.biometrics.core.business.model.FidoBlackListModel;

public interface IBlackListCallback {
    /**
     * The model is null when the server gave no list.
     */
    void onRequestComplete(FidoBlackListModel blackListModel);
}
