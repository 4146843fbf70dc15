/*
 * Sends the validate-auth request as a POST and is the only one of these managers that can also
 * attach header fields. The URL, parameter map and header map are stored by setters and copied
 * onto a new HKJCRequest each time initRequestInfo runs. onResponse parses the body with the XML
 * handler or the JSON parser depending on the data type of the shared Fingerprint instance, keeps
 * the result for getData, and dispatches one EventModel tagged with the request code.
 */
package com.ralritia.biometrics.core.business.manager;

import com.ralritia.biometrics.DataType;
import com.ralritia.biometrics.Fingerprint;
import com.ralritia.biometrics.core.business.event.center.EventModel;
import com.ralritia.biometrics.core.business.model.FidoValidateAuthModel;
import com.ralritia.biometrics.core.business.parser.JsonDataParser;
import com.ralritia.biometrics.core.business.parser.impl.ParseFidoValidateAuthDataHandler;
import com.ralritia.biometrics.core.http.HKJCRequest;
import com.ralritia.biometrics.core.http.HKJCResponse;
import com.ralritia.biometrics.utils.CommonUtils;
import com.ralritia.biometrics.utils.FPConstant;
import com.ralritia.biometrics.utils.FPLog;

import java.util.Map;

public class FidoValidateAuthManager extends DataManager<FidoValidateAuthModel> {

    /**
     * Single shared instance made at class load, returned by getInstance.
     */
    private static FidoValidateAuthManager sFidoValidateAuthManager = new FidoValidateAuthManager();

    private String mUrl;
    private Map<String, String> mParams;
    /**
     * Latest parsed reply, overwritten on each zero-code response and nulled by clearData.
     */
    private FidoValidateAuthModel mFidoValidateAuthModel;
    /**
     * Headers for the next request, and left unset when null so the request carries no headers
     * from this manager.
     */
    private Map<String, String> mMapHeaders;

    @Override
    public FidoValidateAuthModel getData() {
        return mFidoValidateAuthModel;
    }

    private FidoValidateAuthManager() {
        super(HKJCRequest.Model.POST);
    }

    public static FidoValidateAuthManager getInstance() {
        if (sFidoValidateAuthManager == null) {
            sFidoValidateAuthManager = new FidoValidateAuthManager();
        }
        return sFidoValidateAuthManager;
    }

    @Override
    public void clearData() {
        mFidoValidateAuthModel = null;
    }

    @Override
    public HKJCRequest initRequestInfo() {
        // requestModel is the POST mode passed to the superclass by the private constructor.
        HKJCRequest request = new HKJCRequest(requestModel);

        request.setRequestCode(FPConstant.REQUEST_CODE_LOADED_FIDO_VALIDATEAUTH);
        if (mUrl != null)
            request.setUrl(mUrl);
        if (mParams != null)
            request.setMapParams(mParams);
        // Headers follow the same rule as URL and parameters: set before building, and only when
        // non-null.
        if (mMapHeaders != null)
            request.setMapHeaders(mMapHeaders);

        FPLog.i(TAG, "initRequestInfo FidoValidateAuthUrl: " + mUrl);

        return request;
    }

    @Override
    public void onResponse(HKJCResponse response) {
        int requestCode = response.getRequest().getRequestCode();
        // event states: 1001 done, 1002 request failed, 1003 no usable data
        EventModel model = new EventModel(requestCode, FPConstant.STATE_SUCCESS);
        // Parsing happens only for response code zero, and other codes mark the event failed and
        // keep the earlier model.
        if (response.getResponseCode() == 0) {
            FidoValidateAuthModel data = null;
            try {
                if(DataType.XML == Fingerprint.getInstance().getDataType()){
                    data = new ParseFidoValidateAuthDataHandler().parseXMLData(response.getData());
                } else {
                    // Text that is null or empty skips the parser and leaves data null.
                    String json = CommonUtils.streamToString(response.getData());
                    if(json != null && !json.isEmpty()) {
                        data = JsonDataParser.parserValidateAuthJson(json);
                    }
                }
            } catch (Exception e) {
                FPLog.e(TAG, e.getMessage());
                // A parse failure keeps the previous model, and the event reports 1003.
                data = mFidoValidateAuthModel;
                model.setState(FPConstant.STATE_DATA_NULL);
            }

            // Also runs after an exception, where data is the earlier model and the state is
            // already no data, so this check changes nothing then.
            if (data == null)
                model.setState(FPConstant.STATE_DATA_NULL);

            // For example, a zero code with an empty JSON body stores null here, while a parser
            // exception stores back the model from before.
            mFidoValidateAuthModel = data;
        } else {
            model.setState(FPConstant.STATE_FAILED);
        }

        // Called once on every path, so listeners always hear about each response.
        dispatchEvent(model);
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Takes a raw Map that is stored as the header map and read by initRequestInfo.
     */
    public void setHeaderMap(Map mMapHeaders) {
        this.mMapHeaders = mMapHeaders;
    }

}
