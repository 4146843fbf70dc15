/*
 * Turns a TXN_XML response into a FidoValidateAuthModel in one forward pass over the pull-parser
 * events. The TXN_XML tag's attributes carry session, account, bank and customer details. Its
 * start tag creates the model and copies those attributes into it. A Server tag and a serverData
 * element both feed the server data field, and the FIDO elements add their text. Both public entry
 * points load the shared parser, then run the same walk. The stream overload closes its stream
 * even when parsing fails.
 */
package com.ralritia.biometrics.core.business.parser.impl;

import com.ralritia.biometrics.core.business.model.FidoValidateAuthModel;
import com.ralritia.biometrics.core.business.parser.HKJCXmlParser;
import com.ralritia.biometrics.core.business.parser.IHKJCXmlParser;
import com.ralritia.biometrics.core.business.parser.IParseXMLDataHandler;
import com.ralritia.biometrics.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseFidoValidateAuthDataHandler implements IParseXMLDataHandler<FidoValidateAuthModel> {

	/**
	 * Kept between calls and created only when null, so reusing an instance updates and returns
	 * the earlier model.
	 */
	private FidoValidateAuthModel result;
	private final IHKJCXmlParser parser = new HKJCXmlParser();

	@Override
	public FidoValidateAuthModel parseXMLData(String xmlString) throws IOException, XmlPullParserException {
		parser.createParser(xmlString);
		doParseXmlData();
		return result;
	}

	@Override
	public FidoValidateAuthModel parseXMLData(InputStream inputStream) throws IOException, XmlPullParserException {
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

	private FidoValidateAuthModel doParseXmlData() throws IOException, XmlPullParserException {
		// Checks for the end of the document before each event and advances with next() after it,
		// so the walk goes forward through the events exactly once.
		while (!parser.isEndDocument()) {
			switch (parser.getEventType()) {
			case XmlPullParser.START_TAG:
				// Each helper tests the current tag name itself. Calling all three on every start
				// tag lets whichever one matches do the work.
				parserLoginData();
				parserServerData();
				parserFidoData();
				break;
			// End tags only reach parserFidoData. Every branch there except serverData does
			// nothing unless the parser is on a start tag.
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
		// This branch has no isStartTag check, so setServerData is also called on the serverData
		// end tag, with whatever getText returns there. It writes the same field as the Server
		// tag's Data attribute.
		if (parser.isCurrentTag("serverData")) {
			result.setServerData(parser.getText());
		} else if (parser.isCurrentTag("fidoStatus")) {
			// Apart from TXN_XML, this is the one place a model is created. A response whose first
			// matched element is fidoStatus still gets a model, but the other branches need one to
			// exist already.
			if (result == null) {
				result = new FidoValidateAuthModel();
			}

			if (parser.isStartTag()) {
				result.setFidoStatus(parser.getText());
			}
		} else if (parser.isCurrentTag("FIDOStatusCode")) {
			if (parser.isStartTag()) {
				result.setFidoStatusCode(parser.getText());
			}
		} else if (parser.isCurrentTag("status")) {
			if (parser.isStartTag()) {
				result.setStatus(parser.getText());
			}
		} else if (parser.isCurrentTag("blockReason")) {
			if (parser.isStartTag()) {
				result.setBlockReason(parser.getText());
			}
		} else if (parser.isCurrentTag("fidoAuthenticationResponse")) {
			if (parser.isStartTag()) {
				result.setFidoAuthenticationResponse(parser.getText());
			}
		} else if (parser.isCurrentTag("fidoResponseCode")) {
			if (parser.isStartTag()) {
				result.setFidoResponseCode(parser.getText());
			}
		}
	}

	private void parserLoginData() {
		if (parser.isCurrentTag("TXN_XML")) {
			if (result == null) {
				result = new FidoValidateAuthModel();
			}
			// ErrCode goes through CommonUtils.stringToInt with "-1" as the second argument, while
			// ErrorSubCode further down is stored as the raw attribute string.
			String errCodeStr = parser.getAttributeValue("ErrCode");
			result.setErrorCode(CommonUtils.stringToInt(errCodeStr, "-1"));
			result.setErrorMessage(parser.getAttributeValue("ErrMsg"));

			result.setId(parser.getAttributeValue("ID"));
			result.setSessionID(parser.getAttributeValue("SessionId"));
			result.setApiMSessionId(parser.getAttributeValue("APIMSessionId"));
			result.setSessionID2(parser.getAttributeValue("SessionId2"));
			result.setTimestamp(parser.getAttributeValue("Timestamp"));
			result.setWebAccountGUID(parser.getAttributeValue("WebAccountGUID"));
			// WebTV and ELVAEnabled are the only attributes read through getAttributeValueBoolean,
			// each with false as the second argument. Every other attribute apart from ErrCode is
			// copied as a string.
			result.setWebTVAble(parser.getAttributeValueBoolean("WebTV", false));
			result.setElvaEnabled(parser.getAttributeValueBoolean("ELVAEnabled", false));
			// Attribute names and setter names differ here and below (Cable, Perform,
			// UserHostAddress), so match by the attribute string when changing them.
			result.setCableTVToken(parser.getAttributeValue("Cable"));

			result.setPerformTVToken(parser.getAttributeValue("Perform"));
			result.setImg(parser.getAttributeValue("IMG"));
			result.setsSOSessionTime(parser.getAttributeValue("SSOSessionTime"));
			result.setExtendedSession(parser.getAttributeValue("ExtendedSession"));
			result.setIpAddress(parser.getAttributeValue("UserHostAddress"));

			result.setsSOAD(parser.getAttributeValue("SSOAD"));
			result.setsSOFO(parser.getAttributeValue("SSOFO"));
			result.setsSOCA(parser.getAttributeValue("SSOCA"));
			result.setWebAccount(parser.getAttributeValue("WebAccount"));
			result.setBetAccount(parser.getAttributeValue("BetAccount"));
			result.setBalance(parser.getAttributeValue("Balance"));
			result.setPrimaryNBABankAcNoText_V2(parser.getAttributeValue("PrimaryNBABankAcNoText_V2"));
			result.setFullPrimaryNBABankAcNoText_V2(parser.getAttributeValue("FullPrimaryNBABankAcNoText_V2"));
			result.setPrimaryNBABankCode_V2(parser.getAttributeValue("PrimaryNBABankCode_V2"));
			result.setPrimaryNBABankName_EN_V2(parser.getAttributeValue("PrimaryNBABankName_EN_V2"));
			result.setPrimaryNBABankName_CN_V2(parser.getAttributeValue("PrimaryNBABankName_CN_V2"));
			result.setPrimaryNBAActivation_V2(parser.getAttributeValue("PrimaryNBAActivation_V2"));
			result.setSecondaryNBABankAcNoText_V2(parser.getAttributeValue("SecondaryNBABankAcNoText_V2"));
			result.setFullSecondaryNBABankAcNoText_V2(parser.getAttributeValue("FullSecondaryNBABankAcNoText_V2"));
			result.setSecondaryNBABankCode_V2(parser.getAttributeValue("SecondaryNBABankCode_V2"));
			result.setSecondaryNBABankName_EN_V2(parser.getAttributeValue("SecondaryNBABankName_EN_V2"));
			result.setSecondaryNBABankName_CN_V2(parser.getAttributeValue("SecondaryNBABankName_CN_V2"));
			result.setSecondaryNBAActivation_V2(parser.getAttributeValue("SecondaryNBAActivation_V2"));
			result.setEWalletOnly(parser.getAttributeValue("eWalletOnly"));
			result.setLoginSucceed(parser.getAttributeValue("LoginSucceed"));
			result.setBusinessDate(parser.getAttributeValue("BusinessDate"));

			result.setBusinessTime(parser.getAttributeValue("BusinessTime"));
			result.setLastLoginDate(parser.getAttributeValue("LastLoginDate"));
			result.setLastLoginTime(parser.getAttributeValue("LastLoginTime"));
			result.setServerId(parser.getAttributeValue("ServerId"));
			result.setEFTAccNum(parser.getAttributeValue("EFTAccNum"));
			result.setPrimaryNBABankCode(parser.getAttributeValue("PrimaryNBABankCode"));
			result.setSecondaryNBABankCode(parser.getAttributeValue("SecondaryNBABankCode"));
			result.setGuid(parser.getAttributeValue("Guid"));
			result.setSequenceNumber(parser.getAttributeValue("SequenceNumber"));

			result.setFirstName(parser.getAttributeValue("FirstName"));
			result.setLastName(parser.getAttributeValue("LastName"));
			result.setIdentityNo(parser.getAttributeValue("IdentityNo"));
			result.setIdentityType(parser.getAttributeValue("IdentityType"));
			result.setPhoneNumber(parser.getAttributeValue("PhoneNumber"));

			result.setFullPhoneNumber(parser.getAttributeValue("FullPhoneNumber"));
			// Unlike ErrCode, this value gets no integer conversion.
			result.setErrorSubCode(parser.getAttributeValue("ErrorSubCode"));
			result.setStatementFromDate(parser.getAttributeValue("StatementFromDate"));
			result.setCustProInfo(parser.getAttributeValue("CustProInfo"));
			result.setAutoAccept(parser.getAttributeValue("AutoAccept"));

			result.setEFTWhiteListed(parser.getAttributeValue("EFTWhiteListed"));
			result.setEFTWithdrawalFeeEnable(parser.getAttributeValue("EFTWithdrawalFeeEnable"));
			result.setEFTDepositFeeEnable(parser.getAttributeValue("EFTDepositFeeEnable"));
			result.setEFTServiceFee(parser.getAttributeValue("EFTServiceFee"));

			result.setSalutation(parser.getAttributeValue("Salutation"));
			result.setFirstNameCh(parser.getAttributeValue("FirstNameCh"));
			result.setLastNameCh(parser.getAttributeValue("LastNameCh"));
			result.setSalutationCh(parser.getAttributeValue("SalutationCh"));

			result.setpCardTierCode(parser.getAttributeValue("PCardTierCode"));
			result.setPriorityCardNo(parser.getAttributeValue("PriorityCardNo"));
			result.setpCardDesc(parser.getAttributeValue("PCardDesc"));
			result.setsVIPIndicator(parser.getAttributeValue("sVIPIndicator"));
			result.setiIsMember(parser.getAttributeValue("iIsMember"));
			result.setSpecialAccountType(parser.getAttributeValue("SpecialAccountType"));
		}
	}

	private void parserServerData() {
		// Reads the Server start tag's Data attribute into the same field that parserFidoData
		// fills from the serverData element's text. The model must already exist from an earlier
		// TXN_XML or fidoStatus tag.
		if (parser.isCurrentTag("Server")) {
			result.setServerData(parser.getAttributeValue("Data"));
		}
	}
}
