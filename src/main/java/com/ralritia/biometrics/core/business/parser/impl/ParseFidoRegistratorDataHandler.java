/*
 * Turns a TXN_XML registration response into a FidoRegistrationModel in one forward pass over the
 * pull-parser events. The TXN_XML start tag creates the model and fills it from its attributes. A
 * Server tag adds its Data attribute, and the challenge, status and timestamp elements add their
 * text. Both public methods load the shared parser and then run the same walk. The stream overload
 * closes its stream in a finally block, so the stream is closed even when parsing fails.
 */
package com.ralritia.biometrics.core.business.parser.impl;

import com.ralritia.biometrics.core.business.model.FidoRegistrationModel;
import com.ralritia.biometrics.core.business.parser.HKJCXmlParser;
import com.ralritia.biometrics.core.business.parser.IHKJCXmlParser;
import com.ralritia.biometrics.core.business.parser.IParseXMLDataHandler;
import com.ralritia.biometrics.utils.CommonUtils;
import com.ralritia.biometrics.utils.JSONConstant;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseFidoRegistratorDataHandler implements IParseXMLDataHandler<FidoRegistrationModel> {

	/**
	 * Kept between calls and created only when null, so reusing an instance updates the earlier
	 * model and returns it again.
	 */
	private FidoRegistrationModel result;
	private final IHKJCXmlParser parser = new HKJCXmlParser();

	@Override
	public FidoRegistrationModel parseXMLData(String xmlString) throws IOException, XmlPullParserException {
		parser.createParser(xmlString);
		doParseXmlData();
		return result;
	}

	@Override
	public FidoRegistrationModel parseXMLData(InputStream inputStream) throws IOException, XmlPullParserException {
		try {
			parser.createParser(inputStream);
			doParseXmlData();
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return result;
	}

	private FidoRegistrationModel doParseXmlData() throws IOException, XmlPullParserException {
		while (!parser.isEndDocument()) {
			// On a start tag all three helpers are called. Each helper checks the tag name itself,
			// so the switch only decides which helpers are asked.
			switch (parser.getEventType()) {
			case XmlPullParser.START_TAG:
				parserTxnData();
				parserFidoData();
				parserServerData();
				break;
			// End tags only reach parserFidoData, where the isStartTag checks keep them from
			// setting anything.
			case XmlPullParser.END_TAG:
				parserFidoData();
				break;
			default:
				break;
			}
			parser.next();
		}

		return result;
	}

	private void parserFidoData() throws XmlPullParserException {
		// Tag names come from JSONConstant. Text is stored on start tags only, and each setter
		// needs the model that TXN_XML created earlier.
		if (parser.isCurrentTag(JSONConstant.challengeID)) {
			if (parser.isStartTag()) {
				result.setChallengeID(parser.getText());
			}
		} else if (parser.isCurrentTag(JSONConstant.challenge)) {
			if (parser.isStartTag()) {
				result.setChallenge(parser.getText());
			}
		} else if (parser.isCurrentTag(JSONConstant.fidoRegistrationRequest)) {
			if (parser.isStartTag()) {
				result.setFidoRegistrationRequest(parser.getText());
			}
		} else if (parser.isCurrentTag(JSONConstant.status)) {
			if (parser.isStartTag()) {
				result.setStatus(parser.getText());
			}
		} else if (parser.isCurrentTag(JSONConstant.created)) {
			if (parser.isStartTag()) {
				result.setCreated(parser.getText());
			}
		} else if (parser.isCurrentTag(JSONConstant.updated)) {
			if (parser.isStartTag()) {
				result.setUpdated(parser.getText());
			}
		} else if (parser.isCurrentTag(JSONConstant.FIDOStatusCode)) {
			if (parser.isStartTag()) {
				result.setFidoStatusCode(parser.getText());
			}
		}
	}

	private void parserServerData() {
		if (parser.isCurrentTag("Server")) {
			// Takes the Data attribute of the Server tag, not its text, and puts it into the model
			// created by an earlier TXN_XML tag.
			result.setServerData(parser.getAttributeValue("Data"));
		}
	}

	private void parserTxnData() {
		if (parser.isCurrentTag("TXN_XML")) {
			if (result == null) {
				result = new FidoRegistrationModel();
			}
			String errCodeStr = parser.getAttributeValue(JSONConstant.ErrCode);
			// ErrCode and ErrorSubCode both pass through CommonUtils.stringToInt, with "-1" and
			// "0" given as the second argument; every other attribute is stored as a string.
			result.setErrorCode(CommonUtils.stringToInt(errCodeStr, "-1"));

			String errorSubCodeStr = parser.getAttributeValue(JSONConstant.ErrorSubCode);
			result.setErrorSubCode(CommonUtils.stringToInt(errorSubCodeStr, "0"));
			result.setErrorMsg(parser.getAttributeValue(JSONConstant.ErrMsg));
			result.setTimestamp(parser.getAttributeValue(JSONConstant.Timestamp));
			result.setSessionId(parser.getAttributeValue(JSONConstant.SessionId));
			result.setApiMSessionId(parser.getAttributeValue(JSONConstant.APIMSessionId));
			result.setClientIP(parser.getAttributeValue(JSONConstant.ClientIP));
			result.setVersion(parser.getAttributeValue(JSONConstant.Version));
			result.setId(parser.getAttributeValue(JSONConstant.ID));
			result.setSequenceNumber(parser.getAttributeValue(JSONConstant.SequenceNumber));
		}
	}
}
