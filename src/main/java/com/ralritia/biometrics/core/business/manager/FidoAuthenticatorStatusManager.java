/*
 * Singleton that POSTs an authenticator status query, parses the reply into a
 * FidoAuthenticatorStatusModel held for getData(), and announces each reply through EventCenter.
 * The URL and params fields are read only when initRequestInfo() builds a request, so they must be
 * set before one is started. Parsing uses XML or JSON according to Fingerprint's data type at the
 * moment each reply arrives.
 */
package com.ralritia.biometrics.core.business.manager;

import com.ralritia.biometrics.DataType;
import com.ralritia.biometrics.Fingerprint;
import com.ralritia.biometrics.core.business.event.center.EventModel;
import com.ralritia.biometrics.core.business.model.FidoAuthenticatorStatusModel;
import com.ralritia.biometrics.core.business.parser.JsonDataParser;
import com.ralritia.biometrics.core.business.parser.impl.ParseFidoAuthenticatorStatusDataHandler;
import com.ralritia.biometrics.core.http.HKJCRequest;
import com.ralritia.biometrics.core.http.HKJCResponse;
import com.ralritia.biometrics.utils.CommonUtils;
import com.ralritia.biometrics.utils.FPConstant;
import com.ralritia.biometrics.utils.FPLog;

import java.util.Map;

public class FidoAuthenticatorStatusManager extends DataManager<FidoAuthenticatorStatusModel> {
    private static FidoAuthenticatorStatusManager sFidoAuthenticatorStatusManager = new FidoAuthenticatorStatusManager();
    private String mUrl;
    private Map<String, String> mParams;
    private FidoAuthenticatorStatusModel mUserStatusModel;

    @Override
    public FidoAuthenticatorStatusModel getData() {
        return mUserStatusModel;
    }

    private FidoAuthenticatorStatusManager() {
        // POST is fixed here, but setRequestModel(), inherited from DataManager, can change the
        // method for later builds.
        super(HKJCRequest.Model.POST);
    }

    public static FidoAuthenticatorStatusManager getInstance() {
        if (sFidoAuthenticatorStatusManager == null) {
            sFidoAuthenticatorStatusManager = new FidoAuthenticatorStatusManager();
        }

        return sFidoAuthenticatorStatusManager;
    }

    /***
     * @Title: clearData
     * @Description: To clean data cache that is stored in manager.
     * @return: void
     */
    @Override
    public void clearData() {
        mUserStatusModel = null;
    }

    @Override
    public HKJCRequest initRequestInfo() {

        HKJCRequest request = new HKJCRequest(requestModel);
        // This code ends up in the dispatched event, so listeners filter on it.
        request.setRequestCode(FPConstant.REQUEST_CODE_LOADED_FIDO_USERSTATUS);
        if (mUrl != null) {
            request.setUrl(mUrl);
        }

        if (mParams != null) {
            request.setMapParams(mParams);
        }

        // Logs only the URL; params are not logged.
        FPLog.i(TAG, "initRequestInfo enrollUserStatus: " + mUrl);

        return request;
    }

    @Override
    public void onResponse(HKJCResponse response) {
        FidoAuthenticatorStatusModel enrollUserStatusModel = null;
        // Read from the response's own request, so the event carries whatever code that request
        // had.
        int requestCode = response.getRequest().getRequestCode();
        // 1001: request completed, 1002: request failed, 1003: parsing failed
        EventModel model = new EventModel(requestCode, FPConstant.STATE_SUCCESS);
        // Non-zero response codes bypass parsing entirely: the event is marked failed and
        // mUserStatusModel keeps its old value.
        if (0 == response.getResponseCode()) {
            try {
                if (DataType.XML == Fingerprint.getInstance().getDataType()) {
                    enrollUserStatusModel = new ParseFidoAuthenticatorStatusDataHandler().parseXMLData(response.getData());
                } else {
                    String content = CommonUtils.streamToString(response.getData());
                    // An empty or null body is not an error. No exception is thrown, the model
                    // stays null, and the state drops to data-null below.
                    if (content != null && !content.isEmpty()) {
                        enrollUserStatusModel = JsonDataParser.parserAuthenticatorStatusJson(content);
                    }
                }

            } catch (Exception e) {
                FPLog.e(TAG, e.getMessage());
                // A parse error reuses the previously cached status. The event reports 1003.
                enrollUserStatusModel = mUserStatusModel;
                model.setState(FPConstant.STATE_DATA_NULL);
            }

            if (enrollUserStatusModel == null)
                model.setState(FPConstant.STATE_DATA_NULL);

            // Overwrites the cache on every code-0 reply. For example, a valid model followed by
            // an empty body leaves getData() returning null.
            mUserStatusModel = enrollUserStatusModel;


        } else {
            model.setState(FPConstant.STATE_FAILED);
        }

        dispatchEvent(model);
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

}
