/*
 * Parses a TXN_XML enrolment response into a FidoEnrollModel. The TXN_XML start creates the model
 * and copies its header attributes, including ErrorSubCode, ClientIP and SequenceNumber. Ten child
 * elements, such as the challenge, registration response and timestamps, store their text, and a
 * Server start stores its Data attribute. Each start tag passes through parserTxnData,
 * parserFidoData and parserServerData in that order, and end tags go only to parserFidoData. All
 * three share the result field, so TXN_XML must come first.
 */
package com.ralritia.biometrics.core.business.parser.impl;

import com.ralritia.biometrics.core.business.model.FidoEnrollModel;
import com.ralritia.biometrics.core.business.parser.HKJCXmlParser;
import com.ralritia.biometrics.core.business.parser.IHKJCXmlParser;
import com.ralritia.biometrics.core.business.parser.IParseXMLDataHandler;
import com.ralritia.biometrics.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseFidoEnrollDataHandler implements IParseXMLDataHandler<FidoEnrollModel>{


	private final IHKJCXmlParser parser = new HKJCXmlParser();
	private  FidoEnrollModel result;

	@Override
	public FidoEnrollModel parseXMLData(String content) throws IOException, XmlPullParserException {
		// createParser(String) reads the string as a file path.
		parser.createParser(content);
		return doParseXmlData();
	}

	@Override
	public FidoEnrollModel parseXMLData(InputStream in) throws IOException, XmlPullParserException {
		try {
			parser.createParser(in);
			return doParseXmlData();
		} finally {
			// Closes the caller's stream even when parsing fails.
			if (null != in)
				in.close();
		}

	}
	
	private FidoEnrollModel doParseXmlData() throws IOException, XmlPullParserException {
		for (; !parser.isEndDocument(); parser.next()) {
			switch (parser.getEventType()) {
			case XmlPullParser.START_TAG:
				parserTxnData();
				parserFidoData();
				parserServerData();
				break;
			case XmlPullParser.END_TAG:
				// End tags read nothing, since each parserFidoData branch is guarded by
				// isStartTag.
				parserFidoData();
				break;
			}
		}
		return result;
	}

	private void parserFidoData() throws XmlPullParserException {

		if (parser.isCurrentTag("authenticatorID")) {
			// getText leaves the cursor on this element's end tag, so the loop's next() moves past
			// it; parserServerData still sees the same name and ignores it.
			if (parser.isStartTag())
				result.setAuthenticatorID(parser.getText());
		} else if (parser.isCurrentTag("challengeID")) {
			if (parser.isStartTag())
				result.setChallengeID( parser.getText());
		} else if (parser.isCurrentTag("challenge")) {
			if (parser.isStartTag())
				result.setChallenge( parser.getText());
		} else if (parser.isCurrentTag("status")) {
			if (parser.isStartTag())
				result.setStatus(parser.getText());
		} else if (parser.isCurrentTag("fidoRegistrationResponse")) {
			if (parser.isStartTag())
				result.setFidoRegistrationResponse(parser.getText());
		} else if (parser.isCurrentTag("fidoResponseCode")) {
			if (parser.isStartTag())
				result.setFidoResponseCode(parser.getText());
		} else if (parser.isCurrentTag("fidoResponseMsg")) {
			if (parser.isStartTag())
				result.setFidoResponseMsg(parser.getText());
		} else if (parser.isCurrentTag("created")) {
			if (parser.isStartTag())
				result.setCreated(parser.getText());
		} else if (parser.isCurrentTag("updated")) {
			if (parser.isStartTag())
				result.setUpdated(parser.getText());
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
			if (null == result) {
				// Created only if absent, so a second parse on this handler fills the same object.
				result = new FidoEnrollModel();
			}
			String errorCode = parser.getAttributeValue("ErrCode");
			// ErrCode is converted with "-1" passed as the fallback string for stringToInt.
			result.setErrorCode(CommonUtils.stringToInt(errorCode, "-1"));
			String errorSubCode = parser.getAttributeValue("ErrorSubCode");
			// ErrorSubCode gets "0" as its fallback string rather than the "-1" used for ErrCode.
			result.setErrorSubCode(CommonUtils.stringToInt(errorSubCode, "0"));
			result.setErrorMsg(parser.getAttributeValue("ErrMsg"));
			result.setTimestamp(parser.getAttributeValue("Timestamp"));
			result.setSessionId(parser.getAttributeValue("SessionId"));
			result.setApiMSessionId(parser.getAttributeValue("APIMSessionId"));
			result.setClientIP(parser.getAttributeValue("ClientIP"));
			result.setVersion(parser.getAttributeValue("Version"));
			result.setId(parser.getAttributeValue("ID"));
			// SequenceNumber is stored as the raw attribute string, without conversion.
			result.setSequenceNumber(parser.getAttributeValue("SequenceNumber"));
		}
		
	}
}
