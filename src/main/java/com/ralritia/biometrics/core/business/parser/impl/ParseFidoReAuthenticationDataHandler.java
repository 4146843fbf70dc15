/*
 * Turns a TXN_XML response into a FidoReAuthenticationModel by walking the pull-parser events
 * once, up to the end of the document. The TXN_XML start tag creates the model and fills it from
 * that tag's attributes. Later start tags for the FIDO and status elements copy their text into
 * it. Both public entry points load the shared parser first, then run the same walk and return the
 * model held in the field.
 */
package com.ralritia.biometrics.core.business.parser.impl;

import com.ralritia.biometrics.core.business.model.FidoReAuthenticationModel;
import com.ralritia.biometrics.core.business.parser.HKJCXmlParser;
import com.ralritia.biometrics.core.business.parser.IHKJCXmlParser;
import com.ralritia.biometrics.core.business.parser.IParseXMLDataHandler;
import com.ralritia.biometrics.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseFidoReAuthenticationDataHandler implements IParseXMLDataHandler<FidoReAuthenticationModel> {

	/**
	 * Created only while the field is null, so a second parse on the same instance writes into the
	 * earlier model and returns that same object.
	 */
	private FidoReAuthenticationModel result;
	private final IHKJCXmlParser parser = new HKJCXmlParser();

	@Override
	public FidoReAuthenticationModel parseXMLData(String xmlString) throws IOException, XmlPullParserException {
		parser.createParser(xmlString);
		doParseXmlData();
		return result;
	}

	@Override
	public FidoReAuthenticationModel parseXMLData(InputStream inputStream) throws IOException, XmlPullParserException {
		try {
			parser.createParser(inputStream);
			doParseXmlData();
		} finally {
			// Runs even when createParser or the walk throws, so the caller's stream is closed on
			// every exit; the String overload has no stream to close.
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return result;
	}

	private FidoReAuthenticationModel doParseXmlData() throws IOException, XmlPullParserException {
		// The end-of-document test comes before the event is read and next() ends each pass, so
		// each pass handles the current event and then moves on.
		while (!parser.isEndDocument()) {
			switch (parser.getEventType()) {
			case XmlPullParser.START_TAG:
				parserTxnData();
				parserFidoData();
				break;
			// End tags also reach parserFidoData, but every branch there checks isStartTag, so
			// they change nothing.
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

	/**
	 * The element's text is stored only on its start tag. These setters write into the model made
	 * at TXN_XML, so that tag must come before these elements.
	 */
	private void parserFidoData() throws XmlPullParserException {
		if (parser.isCurrentTag("fidoStatus")) {
			if (parser.isStartTag()) {
				result.setFidoStatus(parser.getText());
			}
		} else if (parser.isCurrentTag("FIDOStatusCode")) {
			if (parser.isStartTag()) {
				result.setFidoStatusCode(parser.getText());
			}
		} else if (parser.isCurrentTag("fidoAuthenticationResponse")) {
			if (parser.isStartTag()) {
				result.setFidoAuthenticationResponse(parser.getText());
			}
		} else if (parser.isCurrentTag("fidoResponseCode")) {
			if (parser.isStartTag()) {
				result.setFidoResponseCode(parser.getText());
			}
		} else if (parser.isCurrentTag("status")) {
			if (parser.isStartTag()) {
				result.setStatus(parser.getText());
			}
		} else if (parser.isCurrentTag("blockReason")) {
			if (parser.isStartTag()) {
				result.setBlockReason(parser.getText());
			}
		}
	}

	private void parserTxnData() {
		if (parser.isCurrentTag("TXN_XML")) {
			if (result == null) {
				result = new FidoReAuthenticationModel();
			}
			String errCodeStr = parser.getAttributeValue("ErrCode");
			result.setErrorCode(CommonUtils.stringToInt(errCodeStr, "-1"));
			result.setErrorMessage(parser.getAttributeValue("ErrMsg"));
			result.setTimestamp(parser.getAttributeValue("Timestamp"));
			result.setGuid(parser.getAttributeValue("Guid"));
			result.setSessionID(parser.getAttributeValue("SessionId"));
			result.setApiMSessionId(parser.getAttributeValue("APIMSessionId"));
			result.setServerId(parser.getAttributeValue("ServerId"));
			result.setId(parser.getAttributeValue("ID"));
			result.setAutoAccept(parser.getAttributeValue("AutoAccept"));
			result.setEFTWhiteListed(parser.getAttributeValue("EFTWhiteListed"));
			result.setEFTWithdrawalFeeEnable(parser.getAttributeValue("EFTWithdrawalFeeEnable"));
			result.setEFTDepositFeeEnable(parser.getAttributeValue("EFTDepositFeeEnable"));
			result.setEFTServiceFee(parser.getAttributeValue("EFTServiceFee"));
		}
	}
}
