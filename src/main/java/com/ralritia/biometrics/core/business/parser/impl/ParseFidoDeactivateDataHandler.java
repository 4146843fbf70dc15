/*
 * Parses a TXN_XML response into a FidoDeactivateModel: the challenge id (matched under the tag
 * name chanllengeID exactly as written), authenticator id, status, deregistration request and FIDO
 * status code, plus the header attributes and the Server Data attribute. The loop sends start tags
 * to the three helpers and end tags to parserFidoData. All three write into the shared result,
 * which only a TXN_XML start creates.
 */
package com.ralritia.biometrics.core.business.parser.impl;

import com.ralritia.biometrics.core.business.model.FidoDeactivateModel;
import com.ralritia.biometrics.core.business.parser.HKJCXmlParser;
import com.ralritia.biometrics.core.business.parser.IHKJCXmlParser;
import com.ralritia.biometrics.core.business.parser.IParseXMLDataHandler;
import com.ralritia.biometrics.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseFidoDeactivateDataHandler implements IParseXMLDataHandler<FidoDeactivateModel> {

	private final IHKJCXmlParser parser = new HKJCXmlParser();
	private FidoDeactivateModel result;
	@Override
	public FidoDeactivateModel parseXMLData(String content) throws IOException, XmlPullParserException {
		// createParser(String) reads the string as a file path.
		parser.createParser(content);
		return doParseXmlData();
	}

	@Override
	public FidoDeactivateModel parseXMLData(InputStream in) throws IOException, XmlPullParserException {
		try {
			parser.createParser(in);
			return doParseXmlData();
		} finally {
			// Closes the caller's stream even when parsing fails.
			if (null != in)
				in.close();
		}

	}
	
	private FidoDeactivateModel doParseXmlData() throws IOException, XmlPullParserException {
		for (; !parser.isEndDocument(); parser.next()) {
			switch (parser.getEventType()) {
			case XmlPullParser.START_TAG:
				parserTxnData();
				parserFidoData();
				parserServerData();
				break;
			case XmlPullParser.END_TAG:
				// Every parserFidoData branch checks isStartTag, so end tags read nothing.
				parserFidoData();
				break;
			}
		}
		return result;
	}

	private void parserFidoData() throws XmlPullParserException {

		if (parser.isCurrentTag("chanllengeID")) {
			// getText consumes the text and leaves the cursor on this element's end tag, which the
			// loop's next() skips.
			if (parser.isStartTag())
				result.setChallengeID(parser.getText());
		} else if (parser.isCurrentTag("authenticatorID")) {
			if (parser.isStartTag())
				result.setAuthenticatorID( parser.getText());
		}  else if (parser.isCurrentTag("status")) {
			if (parser.isStartTag())
				result.setStatus( parser.getText());
		}  else if (parser.isCurrentTag("fidoDeregistrationRequest")) {
			if (parser.isStartTag())
				result.setFidoDeregistrationRequest(parser.getText());
		}else if (parser.isCurrentTag("FIDOStatusCode")) {
			if (parser.isStartTag())
				result.setFidoStatusCode(parser.getText());
		}
		
	}
	

	private void parserServerData() {
		if (parser.isCurrentTag("Server")) {
			result.setServerData(parser.getAttributeValue("Data"));
		}
		
	}

	private void parserTxnData() {
		if (parser.isCurrentTag("TXN_XML")) {
			// Created only if absent, so reusing the handler writes into the same model again.
			if (null == result) {
				result = new FidoDeactivateModel();
			}
			String errorCode = parser.getAttributeValue("ErrCode");
			// ErrCode is converted with "-1" passed as the fallback string for stringToInt.
			result.setErrorCode(CommonUtils.stringToInt(errorCode, "-1"));
			result.setErrorMsg(parser.getAttributeValue("ErrMsg"));
			result.setTimestamp(parser.getAttributeValue("Timestamp"));
			result.setVersion(parser.getAttributeValue("Version"));
			// Here the SessionId attribute goes to setSessionID, with this capitalisation.
			result.setSessionID (parser.getAttributeValue("SessionId"));
			result.setApiMSessionId(parser.getAttributeValue("APIMSessionId"));
			result.setId(parser.getAttributeValue("ID"));
		}
		
	}
}
