/*
 * Singleton that fetches a FIDO authenticate result with a GET request, caches the parsed
 * FidoAuthenticateModel, and announces completion through the shared EventCenter. Callers set the
 * URL and params, start a request through the inherited requestServer(), and on the event read the
 * model from getData(). onResponse() picks XML or JSON parsing from Fingerprint's configured data
 * type each time a response arrives.
 */
package com.ralritia.biometrics.core.business.manager;

import com.ralritia.biometrics.DataType;
import com.ralritia.biometrics.Fingerprint;
import com.ralritia.biometrics.core.business.event.center.EventModel;
import com.ralritia.biometrics.core.business.model.FidoAuthenticateModel;
import com.ralritia.biometrics.core.business.parser.JsonDataParser;
import com.ralritia.biometrics.core.business.parser.impl.ParseFidoAuthenticateDataHandler;
import com.ralritia.biometrics.core.http.HKJCRequest;
import com.ralritia.biometrics.core.http.HKJCResponse;
import com.ralritia.biometrics.utils.CommonUtils;
import com.ralritia.biometrics.utils.FPConstant;
import com.ralritia.biometrics.utils.FPLog;

import java.util.Map;

public class FidoAuthenticateManager extends DataManager<FidoAuthenticateModel> {
    /**
     * Built eagerly at class load; getInstance() returns it.
     */
    private static FidoAuthenticateManager sFidoAuthenticateManager = new FidoAuthenticateManager();
    private FidoAuthenticateModel mFidoAuthenticateModel;
    private String mUrl;
    private Map<String, String> mParams;

    /**
     * @Title: getData
     * @Description: Get the FidoAuthenticateModel that was both cached in current manager and returned from Web Service.
     */
    @Override
    public FidoAuthenticateModel getData() {
        return mFidoAuthenticateModel;
    }

    private FidoAuthenticateManager() {
        super(HKJCRequest.Model.GET);
    }

    public static FidoAuthenticateManager getInstance() {
        if (sFidoAuthenticateManager == null) {
            sFidoAuthenticateManager = new FidoAuthenticateManager();

        }

        return sFidoAuthenticateManager;
    }

    /***
     * @Title: clearData
     * @Description: To clean data cache that is stored in manager.
     * @return: void
     */
    @Override
    public void clearData() {
        mFidoAuthenticateModel = null;
    }

    @Override
    public HKJCRequest initRequestInfo() {

        HKJCRequest request = new HKJCRequest(requestModel);
        // onResponse() copies this code into the EventModel, so listeners can compare against this
        // constant to pick out this manager's events.
        request.setRequestCode(FPConstant.REQUEST_CODE_LOADED_FIDO_AUTHENTICATE);
        // Null fields are skipped rather than passed to the setters.
        if (mUrl != null) {
            request.setUrl(mUrl);
        }

        if (mParams != null) {
            request.setMapParams(mParams);
        }

        FPLog.i(TAG, "initRequestInfo FidoAuthenticateAuthUrl: " + mUrl);

        return request;
    }

    @Override
    public void onResponse(HKJCResponse response) {
        FidoAuthenticateModel fidoAuthenticateModel = null;
        // Taken from the request that produced the response, so a request sent through
        // requestServer(HKJCRequest, boolean) with another code reports that code.
        int requestCode = response.getRequest().getRequestCode();
        // 1001: request completed, 1002: request failed, 1003: parsing failed
        EventModel model = new EventModel(requestCode, FPConstant.STATE_SUCCESS);
        // Only response code 0 leads to parsing; any other value sets the failed state and leaves
        // the cached model untouched.
        if (0 == response.getResponseCode()) {
            try {
                if (DataType.XML == Fingerprint.getInstance().getDataType()) {
                    fidoAuthenticateModel = new ParseFidoAuthenticateDataHandler().parseXMLData(response.getData());
                } else {
                    String content = CommonUtils.streamToString(response.getData());
                    // A null or empty JSON body skips the parser and leaves the model null.
                    if (content != null && !content.isEmpty()) {
                        fidoAuthenticateModel = JsonDataParser.parserAuthenticateJson(content);
                    }
                }
            } catch (Exception e) {
                FPLog.e(TAG, e.getMessage());
                // A parse exception keeps the previous cached model for getData(), and the event
                // reports 1003 whether or not a cache existed.
                fidoAuthenticateModel = mFidoAuthenticateModel;
                model.setState(FPConstant.STATE_DATA_NULL);
            }

            // Also covers an empty body or a parser that returns null.
            if (fidoAuthenticateModel == null)
                model.setState(FPConstant.STATE_DATA_NULL);

            // Stored even when null, so an empty body on a code-0 response wipes a previously
            // cached model, unlike the exception path, which keeps it.
            mFidoAuthenticateModel = fidoAuthenticateModel;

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
