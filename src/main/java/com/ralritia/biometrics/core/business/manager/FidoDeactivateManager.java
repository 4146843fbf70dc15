/*
 * Singleton that POSTs a FIDO deactivate request, parses the reply into a FidoDeactivateModel kept
 * for getData(), and signals completion through EventCenter. The URL and params are set first and
 * read by initRequestInfo() each time a request is built. Replies are parsed as XML or JSON
 * depending on Fingerprint's data type, and the JSON branch uses
 * JsonDataParser.parserDeleteByDeviceJson.
 */
package com.ralritia.biometrics.core.business.manager;

import com.ralritia.biometrics.DataType;
import com.ralritia.biometrics.Fingerprint;
import com.ralritia.biometrics.core.business.event.center.EventModel;
import com.ralritia.biometrics.core.business.model.FidoDeactivateModel;
import com.ralritia.biometrics.core.business.parser.JsonDataParser;
import com.ralritia.biometrics.core.business.parser.impl.ParseFidoDeactivateDataHandler;
import com.ralritia.biometrics.core.http.HKJCRequest;
import com.ralritia.biometrics.core.http.HKJCResponse;
import com.ralritia.biometrics.utils.CommonUtils;
import com.ralritia.biometrics.utils.FPConstant;
import com.ralritia.biometrics.utils.FPLog;

import java.util.Map;

public class FidoDeactivateManager extends DataManager<FidoDeactivateModel> {
    private static FidoDeactivateManager sDeactivateManager = new FidoDeactivateManager();
    private String mUrl;
    private Map<String, String> mParams;
    private FidoDeactivateModel mDeactivateModel;

    @Override
    public FidoDeactivateModel getData() {
        return mDeactivateModel;
    }

    private FidoDeactivateManager() {
        super(HKJCRequest.Model.POST);
    }

    public static FidoDeactivateManager getInstance() {
        if (sDeactivateManager == null) {
            sDeactivateManager = new FidoDeactivateManager();
        }

        return sDeactivateManager;
    }

    /***
     * @Title: clearData
     * @Description: To clean data cache that is stored in manager.
     * @return: void
     */
    @Override
    public void clearData() {
        mDeactivateModel = null;
    }

    @Override
    public HKJCRequest initRequestInfo() {

        HKJCRequest request = new HKJCRequest(requestModel);
        // Listeners recognise this manager's event by this constant, which onResponse() copies
        // from the answered request.
        request.setRequestCode(FPConstant.REQUEST_CODE_LOADED_FIDO_DEATIVATE);
        if (mUrl != null) {
            request.setUrl(mUrl);
        }

        if (mParams != null) {
            request.setMapParams(mParams);
        }

        FPLog.i(TAG, "initRequestInfo FidoDeactivateUrl: " + mUrl);

        return request;
    }

    @Override
    public void onResponse(HKJCResponse response) {
        // Here model is the parsed payload and event is the EventModel, the reverse of the naming
        // in the sibling managers.
        FidoDeactivateModel model = null;
        int requestCode = response.getRequest().getRequestCode();
        // 1001: request completed, 1002: request failed, 1003: parsing failed
        EventModel event = new EventModel(requestCode, FPConstant.STATE_SUCCESS);
        // A non-zero response code skips parsing; the event is marked failed and mDeactivateModel
        // is not touched.
        if (0 == response.getResponseCode()) {
            try {
                if (DataType.XML == Fingerprint.getInstance().getDataType()) {
                    model = new ParseFidoDeactivateDataHandler().parseXMLData(response.getData());
                } else {
                    String content = CommonUtils.streamToString(response.getData());
                    // A blank body means no parse and a null model, which the check below turns
                    // into the data-null state.
                    if (content != null && !content.isEmpty()) {
                        model = JsonDataParser.parserDeleteByDeviceJson(content);
                    }
                }

            } catch (Exception e) {
                FPLog.e(TAG, e.getMessage());
                // If parsing throws, the old cached model is reused. The state is 1003.
                model = mDeactivateModel;
                event.setState(FPConstant.STATE_DATA_NULL);
            }

            if (model == null)
                event.setState(FPConstant.STATE_DATA_NULL);

            // Replaces the cache even with null. For example, after a successful deactivate, a
            // code-0 reply with an empty body makes getData() return null.
            mDeactivateModel = model;

        } else {
            event.setState(FPConstant.STATE_FAILED);
        }

        // Dispatched for every reply, whether it succeeded or not; EventCenter delivers it to
        // listeners on the main thread.
        dispatchEvent(event);
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

}
