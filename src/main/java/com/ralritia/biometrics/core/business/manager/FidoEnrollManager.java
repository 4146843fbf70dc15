/*
 * Sends the enroll request as a POST through the inherited DataManager flow. Callers set the URL
 * and parameters, initRequestInfo builds the request from them, and onResponse parses the reply
 * into the model that getData returns. The reply is read as XML or JSON depending on the data type
 * set on the shared Fingerprint instance. Every response ends with one EventModel dispatched under
 * the request code that initRequestInfo put on the request, so listeners learn the outcome and
 * then read the model through getData.
 */
package com.ralritia.biometrics.core.business.manager;

import com.ralritia.biometrics.DataType;
import com.ralritia.biometrics.Fingerprint;
import com.ralritia.biometrics.core.business.event.center.EventModel;
import com.ralritia.biometrics.core.business.model.FidoEnrollModel;
import com.ralritia.biometrics.core.business.parser.JsonDataParser;
import com.ralritia.biometrics.core.business.parser.impl.ParseFidoEnrollDataHandler;
import com.ralritia.biometrics.core.http.HKJCRequest;
import com.ralritia.biometrics.core.http.HKJCResponse;
import com.ralritia.biometrics.utils.CommonUtils;
import com.ralritia.biometrics.utils.FPConstant;
import com.ralritia.biometrics.utils.FPLog;

import java.util.Map;

public class FidoEnrollManager extends DataManager<FidoEnrollModel> {

    /**
     * Created eagerly when the class loads, and getInstance returns this one shared object, so the
     * URL, parameters and stored model are shared by every caller.
     */
    private static FidoEnrollManager sFidoEnrollManager = new FidoEnrollManager();

    private String mUrl;
    private Map<String, String> mParams;
    /**
     * Last parsed reply: null before any response, after clearData, or after a successful response
     * whose body was empty.
     */
    private FidoEnrollModel mFidoEnrollModel;

    @Override
    public FidoEnrollModel getData() {
        return mFidoEnrollModel;
    }

    private FidoEnrollManager() {
        super(HKJCRequest.Model.POST);
    }

    public static FidoEnrollManager getInstance() {
        if (sFidoEnrollManager == null) {
            sFidoEnrollManager = new FidoEnrollManager();
        }
        return sFidoEnrollManager;
    }

    @Override
    public void clearData() {
        mFidoEnrollModel = null;
    }

    @Override
    public HKJCRequest initRequestInfo() {
        // requestModel is inherited from the superclass and was set to POST by the private
        // constructor.
        HKJCRequest request = new HKJCRequest(requestModel);

        // This code comes back through response.getRequest() in onResponse and tags the dispatched
        // event.
        request.setRequestCode(FPConstant.REQUEST_CODE_LOADED_FIDO_ENROLL);
        // A null URL or map is left off the request, so setUrl and setParams must be called before
        // this method for their values to reach the request.
        if (mUrl != null)
            request.setUrl(mUrl);
        if (mParams != null)
            request.setMapParams(mParams);

        FPLog.i(TAG, "initRequestInfo FidoEnrollUrl: " + mUrl);
        return request;
    }

    @Override
    public void onResponse(HKJCResponse response) {
        int requestCode = response.getRequest().getRequestCode();
        // event states: 1001 done, 1002 request failed, 1003 no usable data
        EventModel model = new EventModel(requestCode, FPConstant.STATE_SUCCESS);
        // A non-zero response code skips parsing and leaves the stored model untouched.
        if (response.getResponseCode() == 0) {

            FidoEnrollModel data = null;
            try {
                if(DataType.XML == Fingerprint.getInstance().getDataType()){
                    data = new ParseFidoEnrollDataHandler().parseXMLData(response.getData());
                } else {
                    // On the JSON path the stream is first read to text, and null or empty text
                    // leaves data null, so the check below marks the event as no data.
                    String json = CommonUtils.streamToString(response.getData());
                    if(json != null && !json.isEmpty()) {
                        data = JsonDataParser.parserEnrollJson(json);
                    }
                }
            } catch (Exception e) {
                FPLog.e(TAG, e.getMessage());
                // A parse failure keeps the previous model, and the event reports 1003.
                data = mFidoEnrollModel;
                model.setState(FPConstant.STATE_DATA_NULL);
            }

            // This check also runs after an exception, when data holds the previous model and the
            // state is already set.
            if (data == null)
                model.setState(FPConstant.STATE_DATA_NULL);

            // The model is overwritten even with null, so a zero response code with an empty JSON
            // body clears a model kept from an earlier call, unlike the exception path, which
            // keeps it.
            mFidoEnrollModel = data;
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
