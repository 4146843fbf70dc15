/*
 * Singleton that loads a FIDO blacklist with GET, optionally with extra headers, in two ways. The
 * asynchronous path goes through initRequestInfo() and the inherited requestServer(); onResponse()
 * then parses the reply, caches it for getData() and dispatches an event through EventCenter.
 * requestSync() instead gets a stream from the request server's syncSendMsg() and returns the
 * parsed model directly, without touching the cache or sending an event.
 */
package com.ralritia.biometrics.core.business.manager;

import com.ralritia.biometrics.DataType;
import com.ralritia.biometrics.Fingerprint;
import com.ralritia.biometrics.core.business.event.center.EventModel;
import com.ralritia.biometrics.core.business.model.FidoBlackListModel;
import com.ralritia.biometrics.core.business.parser.JsonDataParser;
import com.ralritia.biometrics.core.business.parser.impl.ParseBlackListDataHandler;
import com.ralritia.biometrics.core.http.HKJCRequest;
import com.ralritia.biometrics.core.http.HKJCResponse;
import com.ralritia.biometrics.utils.CommonUtils;
import com.ralritia.biometrics.utils.FPConstant;
import com.ralritia.biometrics.utils.FPLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class FidoBlackListManager extends DataManager<FidoBlackListModel> {
    private static FidoBlackListManager sBlackListManager = new FidoBlackListManager();
    private FidoBlackListModel mBlackListModel;
    private String mUrl;
    private Map<String, String> mParams;
    /**
     * Held by reference, so later changes to the caller's map show up in requests built
     * afterwards.
     */
    private Map<String, String> mMapHeaders;


    @Override
    public FidoBlackListModel getData() {
        return mBlackListModel;
    }

    private FidoBlackListManager() {
        super(HKJCRequest.Model.GET);
    }

    public static FidoBlackListManager getInstance() {
        if (sBlackListManager == null) {
            sBlackListManager = new FidoBlackListManager();
        }

        return sBlackListManager;
    }

    /***
     * @Title: clearData
     * @Description: To clean data cache that is stored in manager.
     * @return: void
     */
    @Override
    public void clearData() {
        mBlackListModel = null;
    }

    @Override
    public HKJCRequest initRequestInfo() {

        HKJCRequest request = new HKJCRequest(requestModel);
        request.setRequestCode(FPConstant.REQUEST_CODE_LOADED_FIDO_BLACK_LIST);
        if (mUrl != null) {
            request.setUrl(mUrl);
        }

        if (mParams != null) {
            request.setMapParams(mParams);
        }

        // Of the managers here, only this one adds headers; the others build requests without
        // them.
        if (mMapHeaders != null) {
            request.setMapHeaders(mMapHeaders);
        }

        FPLog.i(TAG, "initRequestInfo blacklist: " + mUrl);

        return request;
    }

    @Override
    public void onResponse(HKJCResponse response) {

        FidoBlackListModel blackListModel = null;
        // The code comes from the answered request, so it matches what initRequestInfo() set
        // unless a custom request was sent.
        int requestCode = response.getRequest().getRequestCode();
        // 1001: request completed, 1002: request failed, 1003: parsing failed
        EventModel model = new EventModel(requestCode, FPConstant.STATE_SUCCESS);
        // Only code 0 parses; other codes mark the event failed and keep the cached blacklist.
        if (0 == response.getResponseCode()) {
            try {
                if (DataType.XML == Fingerprint.getInstance().getDataType()) {
                    blackListModel = new ParseBlackListDataHandler().parseXMLData(response.getData());
                } else {
                    String content = CommonUtils.streamToString(response.getData());
                    if (content != null && !content.isEmpty()) {
                        blackListModel = JsonDataParser.parserBlackListJson(content);
                    }
                }

            } catch (Exception e) {
                FPLog.e(TAG, e.getMessage());
                // A parse error keeps the previous cache, and the state is 1003.
                blackListModel = mBlackListModel;
                model.setState(FPConstant.STATE_DATA_NULL);
            }

            // Covers an empty JSON body as well as a parser returning null.
            if (blackListModel == null)
                model.setState(FPConstant.STATE_DATA_NULL);

            // Assigned even when null. A code-0 reply with an empty body discards an earlier
            // blacklist, whereas a thrown parse error keeps it.
            mBlackListModel = blackListModel;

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

    /**
     * Set before building a request; a null map means no headers are applied.
     */
    public void setHeaderMap(Map map) {
        mMapHeaders = map;
    }

    /**
     * Returns the parsed model directly, with no event and no cache update. It builds the same
     * request as initRequestInfo(), parses by the configured data type like onResponse(), and
     * returns null on any exception.
     */
    public FidoBlackListModel requestSync() {
        FidoBlackListModel blackListModel = null;
        InputStream inStream = null;
        try {
            // These steps duplicate initRequestInfo() without its log line; mirror any edit to one
            // in the other so both paths send the same request.
            HKJCRequest request = new HKJCRequest(requestModel);
            request.setRequestCode(FPConstant.REQUEST_CODE_LOADED_FIDO_BLACK_LIST);
            if (mUrl != null) {
                request.setUrl(mUrl);
            }

            if (mParams != null) {
                request.setMapParams(mParams);
            }

            if (mMapHeaders != null) {
                request.setMapHeaders(mMapHeaders);
            }

            // If this call throws, inStream stays null, the catch logs the message and null is
            // returned.
            inStream = requestServer.syncSendMsg(request);

            // The stream is handed to the parser unread; the finally block closes it whichever
            // branch ran.
            if (DataType.XML == Fingerprint.getInstance().getDataType()) {
                blackListModel = new ParseBlackListDataHandler().parseXMLData(inStream);
            } else {
                String content = CommonUtils.streamToString(inStream);
                if (content != null && !content.isEmpty()) {
                    blackListModel = JsonDataParser.parserBlackListJson(content);
                }
            }
        } catch (Exception e) {
            FPLog.e(TAG, e.getMessage());
        } finally {
            // Closing runs after success and failure alike; an IOException from close() is ignored
            // so it cannot replace the parsed result.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
        }

        return blackListModel;
    }
}
