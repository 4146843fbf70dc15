/*
 * Builds a FidoBlackListModel holding device-model strings from a Devices/Device/Model document.
 * The loop passes each start and end tag to two helpers that share the handler's fields. A Devices
 * start creates the result and the list, and a Model start captures the OSVersion attribute and
 * the text. A Device end appends the combined entry, and a Devices end attaches the list. Without
 * a Devices element, null is returned.
 */
package com.ralritia.biometrics.core.business.parser.impl;

import com.ralritia.biometrics.core.business.model.FidoBlackListModel;
import com.ralritia.biometrics.core.business.parser.HKJCXmlParser;
import com.ralritia.biometrics.core.business.parser.IHKJCXmlParser;
import com.ralritia.biometrics.core.business.parser.IParseXMLDataHandler;
import com.ralritia.biometrics.utils.FPConstant;
import com.ralritia.biometrics.utils.FPLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseBlackListDataHandler implements IParseXMLDataHandler<FidoBlackListModel>{

	private final IHKJCXmlParser mParser = new HKJCXmlParser();
	private List<String> mDeviceModels;
	private FidoBlackListModel mResult;
	private String mDeviceModel;
	private String mModelOSVersion;

	@Override
	public FidoBlackListModel parseXMLData(String content) throws IOException, XmlPullParserException {
		// The string goes to createParser(String), which treats it as a file path.
		mParser.createParser(content);
		return doParseXmlData();
	}

	@Override
	public FidoBlackListModel parseXMLData(InputStream in) throws IOException, XmlPullParserException {
		try {
			mParser.createParser(in);
			return doParseXmlData();
		} finally {
			// The stream is closed here even when parsing throws, so the caller gives up ownership
			// of it.
			if (null != in)
				in.close();
		}

	}
	
	private FidoBlackListModel doParseXmlData() throws IOException, XmlPullParserException {
		for (; !mParser.isEndDocument(); mParser.next()) {
			switch (mParser.getEventType()) {
			case XmlPullParser.START_TAG:
				parserDeviceList();
				parserDevice();
				break;
			case XmlPullParser.END_TAG:
				parserDevice();
				parserDeviceList();
				break;
			}
		}
		return mResult;
	}
	
	
	private void parserDevice() throws XmlPullParserException {
		if (mParser.isCurrentTag("Device")) {
			if (mParser.isEndTag()) {
				if (null != mDeviceModels && null != mDeviceModel &&
						!(mDeviceModel = mDeviceModel.trim()).isEmpty()) {
					if (null != mModelOSVersion && !(mModelOSVersion = mModelOSVersion.trim()).isEmpty()) {
						FPLog.i("Fingerprint","mModelOSVersion.lastIndexOf(FPConstant.OSVERSION_SPLIT) != (mModelOSVersion.length() -1):" + (mModelOSVersion.lastIndexOf(FPConstant.OS_VERSION_SPLIT) != (mModelOSVersion.length() -1)));
						// Example: model "X" with OSVersion "7.0" becomes "X" + COLON + "7.0" +
						// OS_VERSION_SPLIT; if OS_VERSION_SPLIT already sits at the last position,
						// it is not appended again.
						if (mModelOSVersion.lastIndexOf(FPConstant.OS_VERSION_SPLIT) != (mModelOSVersion.length() -1)) {
							mModelOSVersion +=FPConstant.OS_VERSION_SPLIT;
						}
						mDeviceModel += FPConstant.COLON + mModelOSVersion;
					}
					mDeviceModels.add(mDeviceModel);
				}
			}
		} else if (mParser.isCurrentTag("Model")) {
			if (mParser.isStartTag()) {
				mModelOSVersion = mParser.getAttributeValue("OSVersion");
				// getText leaves the cursor on the Model end tag, so the loop's next() steps past
				// it.
				mDeviceModel = mParser.getText();
			}
		}
	}

	private void parserDeviceList() throws XmlPullParserException {
		if (mParser.isCurrentTag("Devices")) {
			if (mParser.isStartTag()) {
				mResult = new FidoBlackListModel();
				mDeviceModels = new ArrayList<>();
			} else if (mParser.isEndTag()) {
				// An empty list is never set on the result.
				if (null != mDeviceModels && !mDeviceModels.isEmpty()) {
					mResult.setList(mDeviceModels);
				}
			}
		}
		
	}
	
}
