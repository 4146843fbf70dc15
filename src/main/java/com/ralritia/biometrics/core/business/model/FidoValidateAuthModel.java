/*
 * Holds a single response of a FIDO validate-auth exchange as a serializable bean whose fields are
 * filled through setters and read back through getters. Most accessors pass values straight
 * through, but a few derive values. "1" flag strings become booleans. The FIDO status and response
 * codes are parsed into numbers, with fixed fallbacks when parsing fails. A null server data value
 * reads back as an empty string. Setting a non-empty web account GUID also records the parity of
 * its first character, so that setter and the explicit parity setter overwrite each other
 * depending on which runs last.
 */
package com.ralritia.biometrics.core.business.model;

import com.ralritia.biometrics.utils.FPConstant;
import com.ralritia.biometrics.utils.FPLog;

import java.io.Serializable;

public class FidoValidateAuthModel implements Serializable {
    /**
     * Instances are written through default Java serialization, so changing this value makes
     * previously serialized instances fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 5017206756906434353L;

    /**
     * Zero is read as success by isSuccessful, and because an int field defaults to 0, a model
     * whose error code was never set also reports success.
     */
    private int errorCode;
    private String errorMessage;
    private String timestamp;
    private String name;
    private String serverId;
    private String version;
    private String id;
    private String sessionID;
    private String sessionID2;
    private String apiMSessionId;
    private boolean isWebTVAble;
    private boolean isElvaEnabled;
    private String webAccountGUID;
    private String accountOrId;
    private String serverData;
    /**
     * These three fields start as empty strings rather than null, but their setters accept null,
     * and their getters return whatever was stored without falling back to an empty string.
     */
    private String cableTVToken ="";
    private String performTVToken ="";
    private String img ="";
    private String sSOSessionTime;
    private String extendedSession;
    private String sSOAD;
    private String sSOFO;
    private String sSOCA;
    private String ipAddress;
    private String fidoStatus;
    private String webAccount;
    /**
     * Kept as the raw string, and parsed into an int only when getFidoStatusCode is called, so a
     * malformed value is stored without complaint and only shows up later as -1.
     */
    private String fidoStatusCode;              //"200" or "201" means success
    private String status;
    private String blockReason;
    private String fidoAuthenticationResponse;
    /**
     * Stored raw and parsed into a short on each call to getFidoResponseCode, where null, empty,
     * malformed and out-of-range text all fall back to FPConstant.OPERATION_COMPLETED.
     */
    private String  fidoResponseCode;
    /**
     * Written as a side effect of setWebAccountGUID for non-empty GUIDs (0 or 1) and by its own
     * setter with any int, so it only stays 0 or 1 if the explicit setter is given 0 or 1.
     */
    private int webAccountGUID_EvenOdd = 0;
    private String betAccount;
    private String balance;
    private String fullPrimaryNBABankAcNoText;
    private String primaryNBABankAcNoText;
    private String primaryNBABankCode;
    private String primaryNBAActivation;
    private String fullSecondaryNBABankAcNoText;
    private String secondaryNBABankAcNoText;
    private String secondaryNBABankCode;
    private String secondaryNBAActivation;
    private String primaryNBABankAcNoText_V2;
    private String fullPrimaryNBABankAcNoText_V2;
    private String primaryNBABankCode_V2;
    private String primaryNBABankName_EN_V2;
    private String primaryNBABankName_CN_V2;
    private String primaryNBAActivation_V2;
    private String secondaryNBABankAcNoText_V2;
    private String fullSecondaryNBABankAcNoText_V2;
    private String secondaryNBABankCode_V2;
    private String secondaryNBABankName_EN_V2;
    private String secondaryNBABankName_CN_V2;
    private String secondaryNBAActivation_V2;
    /**
     * A flag string in which only the exact value "1" counts as true in isEWalletOnly, and
     * getEWalletOnly hands back the raw text.
     */
    private String eWalletOnly;
    /**
     * Same "1"-means-true convention as eWalletOnly, read as a boolean by isLoginSucceed and as
     * raw text by getLoginSucceed.
     */
    private String loginSucceed;
    private String businessDate;
    private String businessTime;
    private String lastLoginDate;
    private String lastLoginTime;
    private String eFTAccNum;
    private String reAuthentication;
    private String guid;
    private String sequenceNumber;
    private String firstName;
    private String lastName;
    private String identityNo;
    private String identityType;
    private String phoneNumber;
    private String fullPhoneNumber;
    private String errorSubCode;
    private String statementFromDate;
    private String custProInfo;
    private String jsonData;
    private String autoAccept;
    private String eftWhiteListed;
    private String eftWithdrawalFeeEnable;
    private String eftDepositFeeEnable;
    private String eftServiceFee;
    private String salutation;
    private String firstNameCh;
    private String lastNameCh;
    private String salutationCh;
    private String pCardTierCode;
    private String priorityCardNo;
    private String pCardDesc;
    private String sVIPIndicator;
    private String iIsMember;
    private String specialAccountType;

    /**
     * Compares against "1" with the literal on the left, so a null field gives false instead of
     * throwing; "true", " 1" and "01" are all false as well.
     */
    public boolean isEWalletOnly() {
        return "1".equals(eWalletOnly);
    }

    /**
     * Null-tolerant like isEWalletOnly: only the exact string "1" returns true, and anything else,
     * null included, returns false.
     */
    public boolean isLoginSucceed() {
        return "1".equals(loginSucceed);
    }

    public String getAccountOrId() {
        return accountOrId;
    }

    public String getApiMSessionId() {
        return apiMSessionId;
    }

    public String getAutoAccept() {
        return autoAccept;
    }

    public String getBalance() {
        return balance;
    }

    public String getBetAccount() {
        return betAccount;
    }

    public String getBlockReason() {
        return blockReason;
    }

    public String getBusinessDate() {
        return businessDate;
    }

    public String getBusinessTime() {
        return businessTime;
    }

    /**
     * Returns the stored value as is, which is "" until a setter runs and may be null afterwards
     * if null was passed in.
     */
    public String getCableTVToken() {
        return cableTVToken;
    }

    public String getCustProInfo() {
        return custProInfo;
    }

    public String getEFTAccNum() {
        return eFTAccNum;
    }

    public String getEFTDepositFeeEnable() {
        return eftDepositFeeEnable;
    }

    public String getEFTServiceFee() {
        return eftServiceFee;
    }

    public String getEFTWhiteListed() {
        return eftWhiteListed;
    }

    public String getEFTWithdrawalFeeEnable() {
        return eftWithdrawalFeeEnable;
    }

    /**
     * Raw counterpart of isEWalletOnly, useful when the caller needs to tell an unset (null) flag
     * apart from a value other than "1".
     */
    public String getEWalletOnly() {
        return eWalletOnly;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorSubCode() {
        return errorSubCode;
    }

    public String getExtendedSession() {
        return extendedSession;
    }

    public String getFidoAuthenticationResponse() {
        return fidoAuthenticationResponse;
    }

    /**
     * Returns the stored response code parsed as a short. For example, "0" gives 0 and "-5" gives
     * -5. For null or empty text it returns FPConstant.OPERATION_COMPLETED without logging. For
     * text that fails to parse it logs the exception message and returns the same constant. That
     * fallback covers "abc" and also "40000", which is outside the short range of -32768 to 32767.
     */
    public short getFidoResponseCode() {
        // The null and empty check runs before parsing, so these two cases skip the exception path
        // and produce no log entry.
        if (fidoResponseCode!= null && !fidoResponseCode.isEmpty()) {
            try {
                return Short.parseShort(fidoResponseCode);
            } catch (Exception e) {
                FPLog.e(e.getMessage());
            }
        }
        // Reached both when the text is absent and when parsing failed, so callers cannot tell a
        // missing code from a malformed one by the return value alone.
        return FPConstant.OPERATION_COMPLETED;
    }

    public String getFidoStatus() {
        return fidoStatus;
    }

    /**
     * Parses the stored status string on every call: "200" gives 200, "+201" gives 201 and "201"
     * gives 201. Null, "", " 200" with a space, and values beyond the int range all make
     * Integer.parseInt throw, which is logged and turned into -1.
     */
    public int getFidoStatusCode() {
        int fidoCode;
        try {
            fidoCode = Integer.parseInt(fidoStatusCode);
        } catch (Exception e) {
            FPLog.e(e.getMessage());
            // The -1 sentinel is what makes isFidoSuccessful return false for a missing or
            // malformed status, since it matches neither 200 nor 201.
            fidoCode = -1;
        }
        return fidoCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFirstNameCh() {
        return firstNameCh;
    }

    public String getFullPhoneNumber() {
        return fullPhoneNumber;
    }

    public String getFullPrimaryNBABankAcNoText() {
        return fullPrimaryNBABankAcNoText;
    }

    public String getFullPrimaryNBABankAcNoText_V2() {
        return fullPrimaryNBABankAcNoText_V2;
    }

    public String getFullSecondaryNBABankAcNoText() {
        return fullSecondaryNBABankAcNoText;
    }

    public String getFullSecondaryNBABankAcNoText_V2() {
        return fullSecondaryNBABankAcNoText_V2;
    }

    public String getGuid() {
        return guid;
    }

    public String getId() {
        return id;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public String getIdentityType() {
        return identityType;
    }

    /**
     * Like the TV token getters, this returns "" only while the field still holds its initial
     * value and passes through whatever a later setter stored, null included.
     */
    public String getImg() {
        return img;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String getLastLoginDate() {
        return lastLoginDate;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLastNameCh() {
        return lastNameCh;
    }

    /**
     * Raw text of the login flag, while isLoginSucceed gives the boolean reading in which only "1"
     * is true.
     */
    public String getLoginSucceed() {
        return loginSucceed;
    }

    public String getName() {
        return name;
    }

    public String getPerformTVToken() {
        return performTVToken;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPrimaryNBAActivation() {
        return primaryNBAActivation;
    }

    public String getPrimaryNBAActivation_V2() {
        return primaryNBAActivation_V2;
    }

    public String getPrimaryNBABankAcNoText() {
        return primaryNBABankAcNoText;
    }

    public String getPrimaryNBABankAcNoText_V2() {
        return primaryNBABankAcNoText_V2;
    }

    public String getPrimaryNBABankCode() {
        return primaryNBABankCode;
    }

    public String getPrimaryNBABankCode_V2() {
        return primaryNBABankCode_V2;
    }

    public String getPrimaryNBABankName_CN_V2() {
        return primaryNBABankName_CN_V2;
    }

    public String getPrimaryNBABankName_EN_V2() {
        return primaryNBABankName_EN_V2;
    }

    public String getPriorityCardNo() {
        return priorityCardNo;
    }

    public String getReAuthentication() {
        return reAuthentication;
    }

    public String getSalutation() {
        return salutation;
    }

    public String getSalutationCh() {
        return salutationCh;
    }

    public String getSecondaryNBAActivation() {
        return secondaryNBAActivation;
    }

    public String getSecondaryNBAActivation_V2() {
        return secondaryNBAActivation_V2;
    }

    public String getSecondaryNBABankAcNoText() {
        return secondaryNBABankAcNoText;
    }

    public String getSecondaryNBABankAcNoText_V2() {
        return secondaryNBABankAcNoText_V2;
    }

    public String getSecondaryNBABankCode() {
        return secondaryNBABankCode;
    }

    public String getSecondaryNBABankCode_V2() {
        return secondaryNBABankCode_V2;
    }

    public String getSecondaryNBABankName_CN_V2() {
        return secondaryNBABankName_CN_V2;
    }

    public String getSecondaryNBABankName_EN_V2() {
        return secondaryNBABankName_EN_V2;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * This is the only plain getter that turns a null field into ""; toString still prints the raw
     * field, so a null shows there as null.
     */
    public String getServerData() {
        if (serverData == null) return "";
        return serverData;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getSessionID2() {
        return sessionID2;
    }

    public String getSpecialAccountType() {
        return specialAccountType;
    }

    public String getStatementFromDate() {
        return statementFromDate;
    }

    public String getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getVersion() {
        return version;
    }

    public String getWebAccount() {
        return webAccount;
    }

    public String getWebAccountGUID() {
        return webAccountGUID;
    }

    /**
     * Reads the parity stored by setWebAccountGUID or by the explicit setter, whichever ran last,
     * and stays at its initial 0 if neither has run.
     */
    public int getWebAccountGUID_EvenOdd() {
        return webAccountGUID_EvenOdd;
    }

    public String getiIsMember() {
        return iIsMember;
    }

    public String getpCardDesc() {
        return pCardDesc;
    }

    public String getpCardTierCode() {
        return pCardTierCode;
    }

    public String getsSOAD() {
        return sSOAD;
    }

    public String getsSOCA() {
        return sSOCA;
    }

    public String getsSOFO() {
        return sSOFO;
    }

    public String getsSOSessionTime() {
        return sSOSessionTime;
    }

    public String getsVIPIndicator() {
        return sVIPIndicator;
    }

    public boolean isElvaEnabled() {
        return isElvaEnabled;
    }

    /**
     * Goes through getFidoStatusCode rather than the raw field. For example, "201" gives 201 and
     * so true, "204" gives false, and null gives -1 and so false. Every call reparses the string
     * and logs again when the string is malformed.
     */
    public boolean isFidoSuccessful() {
        int code = this.getFidoStatusCode();
        return (200 == code || 201 == code);
    }

    /**
     * Depends only on errorCode and is separate from the FIDO status check, so a response can pass
     * one check and fail the other, and callers must check both where both matter.
     */
    public boolean isSuccessful() {
        return 0 == this.errorCode;
    }

    public boolean isWebTVAble() {
        return isWebTVAble;
    }

    public void setAccountOrId(String accountOrId) {
        this.accountOrId = accountOrId;
    }

    public void setApiMSessionId(String apiMSessionId) {
        this.apiMSessionId = apiMSessionId;
    }

    public void setAutoAccept(String autoAccept) {
        this.autoAccept = autoAccept;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBetAccount(String betAccount) {
        this.betAccount = betAccount;
    }

    public void setBlockReason(String blockReason) {
        this.blockReason = blockReason;
    }

    public void setBusinessDate(String businessDate) {
        this.businessDate = businessDate;
    }

    public void setBusinessTime(String businessTime) {
        this.businessTime = businessTime;
    }

    /**
     * Accepts null and stores it, which replaces the empty-string initial value, and
     * getCableTVToken will then return null.
     */
    public void setCableTVToken(String cableTVToken) {
        this.cableTVToken = cableTVToken;
    }

    public void setCustProInfo(String custProInfo) {
        this.custProInfo = custProInfo;
    }

    public void setEFTAccNum(String EFTAccNum) {
        this.eFTAccNum = EFTAccNum;
    }

    public void setEFTDepositFeeEnable(String EFTDepositFeeEnable) {
        this.eftDepositFeeEnable = EFTDepositFeeEnable;
    }

    public void setEFTServiceFee(String EFTServiceFee) {
        this.eftServiceFee = EFTServiceFee;
    }

    public void setEFTWhiteListed(String EFTWhiteListed) {
        this.eftWhiteListed = EFTWhiteListed;
    }

    public void setEFTWithdrawalFeeEnable(String EFTWithdrawalFeeEnable) {
        this.eftWithdrawalFeeEnable = EFTWithdrawalFeeEnable;
    }

    /**
     * Stores the raw text and does not normalise it, so a value such as "true" or "Y" will read as
     * false through isEWalletOnly.
     */
    public void setEWalletOnly(String eWalletOnly) {
        this.eWalletOnly = eWalletOnly;
    }

    public void setElvaEnabled(boolean elvaEnabled) {
        isElvaEnabled = elvaEnabled;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorSubCode(String errorSubCode) {
        this.errorSubCode = errorSubCode;
    }

    public void setExtendedSession(String extendedSession) {
        this.extendedSession = extendedSession;
    }

    public void setFidoAuthenticationResponse(String fidoAuthenticationResponse) {
        this.fidoAuthenticationResponse = fidoAuthenticationResponse;
    }

    /**
     * No validation happens here. Text that cannot be parsed is only noticed when
     * getFidoResponseCode falls back to FPConstant.OPERATION_COMPLETED and logs the failure.
     */
    public void setFidoResponseCode(String fidoResponseCode) {
        this.fidoResponseCode = fidoResponseCode;
    }

    public void setFidoStatus(String fidoStatus) {
        this.fidoStatus = fidoStatus;
    }

    /**
     * Stored unparsed, so a later getFidoStatusCode or isFidoSuccessful call is where a bad value
     * becomes -1 and false.
     */
    public void setFidoStatusCode(String fidoStatusCode) {
        this.fidoStatusCode = fidoStatusCode;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFirstNameCh(String firstNameCh) {
        this.firstNameCh = firstNameCh;
    }

    public void setFullPhoneNumber(String fullPhoneNumber) {
        this.fullPhoneNumber = fullPhoneNumber;
    }

    public void setFullPrimaryNBABankAcNoText(String fullPrimaryNBABankAcNoText) {
        this.fullPrimaryNBABankAcNoText = fullPrimaryNBABankAcNoText;
    }

    public void setFullPrimaryNBABankAcNoText_V2(String fullPrimaryNBABankAcNoText_V2) {
        this.fullPrimaryNBABankAcNoText_V2 = fullPrimaryNBABankAcNoText_V2;
    }

    public void setFullSecondaryNBABankAcNoText(String fullSecondaryNBABankAcNoText) {
        this.fullSecondaryNBABankAcNoText = fullSecondaryNBABankAcNoText;
    }

    public void setFullSecondaryNBABankAcNoText_V2(String fullSecondaryNBABankAcNoText_V2) {
        this.fullSecondaryNBABankAcNoText_V2 = fullSecondaryNBABankAcNoText_V2;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setLastLoginDate(String lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLastNameCh(String lastNameCh) {
        this.lastNameCh = lastNameCh;
    }

    /**
     * Raw text is stored as given, and only "1" will later satisfy isLoginSucceed.
     */
    public void setLoginSucceed(String loginSucceed) {
        this.loginSucceed = loginSucceed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPerformTVToken(String performTVToken) {
        this.performTVToken = performTVToken;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPrimaryNBAActivation(String primaryNBAActivation) {
        this.primaryNBAActivation = primaryNBAActivation;
    }

    public void setPrimaryNBAActivation_V2(String primaryNBAActivation_V2) {
        this.primaryNBAActivation_V2 = primaryNBAActivation_V2;
    }

    public void setPrimaryNBABankAcNoText(String primaryNBABankAcNoText) {
        this.primaryNBABankAcNoText = primaryNBABankAcNoText;
    }

    public void setPrimaryNBABankAcNoText_V2(String primaryNBABankAcNoText_V2) {
        this.primaryNBABankAcNoText_V2 = primaryNBABankAcNoText_V2;
    }

    public void setPrimaryNBABankCode(String primaryNBABankCode) {
        this.primaryNBABankCode = primaryNBABankCode;
    }

    public void setPrimaryNBABankCode_V2(String primaryNBABankCode_V2) {
        this.primaryNBABankCode_V2 = primaryNBABankCode_V2;
    }

    public void setPrimaryNBABankName_CN_V2(String primaryNBABankName_CN_V2) {
        this.primaryNBABankName_CN_V2 = primaryNBABankName_CN_V2;
    }

    public void setPrimaryNBABankName_EN_V2(String primaryNBABankName_EN_V2) {
        this.primaryNBABankName_EN_V2 = primaryNBABankName_EN_V2;
    }

    public void setPriorityCardNo(String priorityCardNo) {
        this.priorityCardNo = priorityCardNo;
    }

    public void setReAuthentication(String reAuthentication) {
        this.reAuthentication = reAuthentication;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public void setSalutationCh(String salutationCh) {
        this.salutationCh = salutationCh;
    }

    public void setSecondaryNBAActivation(String secondaryNBAActivation) {
        this.secondaryNBAActivation = secondaryNBAActivation;
    }

    public void setSecondaryNBAActivation_V2(String secondaryNBAActivation_V2) {
        this.secondaryNBAActivation_V2 = secondaryNBAActivation_V2;
    }

    public void setSecondaryNBABankAcNoText(String secondaryNBABankAcNoText) {
        this.secondaryNBABankAcNoText = secondaryNBABankAcNoText;
    }

    public void setSecondaryNBABankAcNoText_V2(String secondaryNBABankAcNoText_V2) {
        this.secondaryNBABankAcNoText_V2 = secondaryNBABankAcNoText_V2;
    }

    public void setSecondaryNBABankCode(String secondaryNBABankCode) {
        this.secondaryNBABankCode = secondaryNBABankCode;
    }

    public void setSecondaryNBABankCode_V2(String secondaryNBABankCode_V2) {
        this.secondaryNBABankCode_V2 = secondaryNBABankCode_V2;
    }

    public void setSecondaryNBABankName_CN_V2(String secondaryNBABankName_CN_V2) {
        this.secondaryNBABankName_CN_V2 = secondaryNBABankName_CN_V2;
    }

    public void setSecondaryNBABankName_EN_V2(String secondaryNBABankName_EN_V2) {
        this.secondaryNBABankName_EN_V2 = secondaryNBABankName_EN_V2;
    }

    public void setSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * Null is allowed here, and getServerData turns it into "" on read, while toString prints the
     * raw null.
     */
    public void setServerData(String serverData) {
        this.serverData = serverData;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setSessionID2(String sessionID2) {
        this.sessionID2 = sessionID2;
    }

    public void setSpecialAccountType(String specialAccountType) {
        this.specialAccountType = specialAccountType;
    }

    public void setStatementFromDate(String statementFromDate) {
        this.statementFromDate = statementFromDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWebAccount(String webAccount) {
        this.webAccount = webAccount;
    }

    /**
     * Also derives webAccountGUID_EvenOdd from the numeric value of the first character modulo 2.
     * For example, 'a' (97) gives 1, 'b' (98) gives 0, '0' (48) gives 0 and '1' (49) gives 1. For
     * a null or empty GUID the parity keeps its previous value instead of being reset, so clearing
     * the GUID can leave a stale parity behind.
     */
    public void setWebAccountGUID(String webAccountGUID) {
        // The length check must come before charAt(0), which would throw
        // StringIndexOutOfBoundsException on an empty string, and the null check must come before
        // length().
        if ( webAccountGUID != null && webAccountGUID.length() > 0) {
            // Casting the char to int gives its UTF-16 code unit, so the parity comes from that
            // code value and not from any digit or hex meaning of the character.
            int firstchar = (int) webAccountGUID.charAt(0);
            this.webAccountGUID_EvenOdd = firstchar % 2;
        }
        // The GUID is stored even when it is null or empty, so only the parity update is skipped
        // for those values.
        this.webAccountGUID = webAccountGUID;
    }

    /**
     * Overwrites whatever setWebAccountGUID derived. If setWebAccountGUID runs later with a
     * non-empty GUID, it replaces this value again, so the last of the two calls decides the
     * parity.
     */
    public void setWebAccountGUID_EvenOdd(int webAccountGUID_EvenOdd) {
        this.webAccountGUID_EvenOdd = webAccountGUID_EvenOdd;
    }

    public void setWebTVAble(boolean webTVAble) {
        isWebTVAble = webTVAble;
    }

    public void setiIsMember(String iIsMember) {
        this.iIsMember = iIsMember;
    }

    public void setpCardDesc(String pCardDesc) {
        this.pCardDesc = pCardDesc;
    }

    public void setpCardTierCode(String pCardTierCode) {
        this.pCardTierCode = pCardTierCode;
    }

    public void setsSOAD(String sSOAD) {
        this.sSOAD = sSOAD;
    }

    public void setsSOCA(String sSOCA) {
        this.sSOCA = sSOCA;
    }

    public void setsSOFO(String sSOFO) {
        this.sSOFO = sSOFO;
    }

    public void setsSOSessionTime(String sSOSessionTime) {
        this.sSOSessionTime = sSOSessionTime;
    }

    public void setsVIPIndicator(String sVIPIndicator) {
        this.sVIPIndicator = sVIPIndicator;
    }

    @Override
    public String toString() {
        // Concatenates each instance field in declaration order, which leaves out the static
        // serialVersionUID. String fields appear in single quotes and int and boolean fields
        // appear bare. Null strings print as 'null', and raw fields are used rather than the
        // getters, so serverData is not normalised here. Values are printed in full, account
        // numbers, identity and phone fields included, and a field added to the class does not
        // appear here unless it is appended by hand.
        return "FidoValidateAuthModel{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", name='" + name + '\'' +
                ", serverId='" + serverId + '\'' +
                ", version='" + version + '\'' +
                ", id='" + id + '\'' +
                ", sessionID='" + sessionID + '\'' +
                ", sessionID2='" + sessionID2 + '\'' +
                ", apiMSessionId='" + apiMSessionId + '\'' +
                ", isWebTVAble=" + isWebTVAble +
                ", isElvaEnabled=" + isElvaEnabled +
                ", webAccountGUID='" + webAccountGUID + '\'' +
                ", accountOrId='" + accountOrId + '\'' +
                ", serverData='" + serverData + '\'' +
                ", cableTVToken='" + cableTVToken + '\'' +
                ", performTVToken='" + performTVToken + '\'' +
                ", img='" + img + '\'' +
                ", sSOSessionTime='" + sSOSessionTime + '\'' +
                ", extendedSession='" + extendedSession + '\'' +
                ", sSOAD='" + sSOAD + '\'' +
                ", sSOFO='" + sSOFO + '\'' +
                ", sSOCA='" + sSOCA + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", fidoStatus='" + fidoStatus + '\'' +
                ", webAccount='" + webAccount + '\'' +
                ", fidoStatusCode='" + fidoStatusCode + '\'' +
                ", status='" + status + '\'' +
                ", blockReason='" + blockReason + '\'' +
                ", fidoAuthenticationResponse='" + fidoAuthenticationResponse + '\'' +
                ", fidoResponseCode='" + fidoResponseCode + '\'' +
                ", webAccountGUID_EvenOdd=" + webAccountGUID_EvenOdd +
                ", betAccount='" + betAccount + '\'' +
                ", balance='" + balance + '\'' +
                ", fullPrimaryNBABankAcNoText='" + fullPrimaryNBABankAcNoText + '\'' +
                ", primaryNBABankAcNoText='" + primaryNBABankAcNoText + '\'' +
                ", primaryNBABankCode='" + primaryNBABankCode + '\'' +
                ", primaryNBAActivation='" + primaryNBAActivation + '\'' +
                ", fullSecondaryNBABankAcNoText='" + fullSecondaryNBABankAcNoText + '\'' +
                ", secondaryNBABankAcNoText='" + secondaryNBABankAcNoText + '\'' +
                ", secondaryNBABankCode='" + secondaryNBABankCode + '\'' +
                ", secondaryNBAActivation='" + secondaryNBAActivation + '\'' +
                ", primaryNBABankAcNoText_V2='" + primaryNBABankAcNoText_V2 + '\'' +
                ", fullPrimaryNBABankAcNoText_V2='" + fullPrimaryNBABankAcNoText_V2 + '\'' +
                ", primaryNBABankCode_V2='" + primaryNBABankCode_V2 + '\'' +
                ", primaryNBABankName_EN_V2='" + primaryNBABankName_EN_V2 + '\'' +
                ", primaryNBABankName_CN_V2='" + primaryNBABankName_CN_V2 + '\'' +
                ", primaryNBAActivation_V2='" + primaryNBAActivation_V2 + '\'' +
                ", secondaryNBABankAcNoText_V2='" + secondaryNBABankAcNoText_V2 + '\'' +
                ", fullSecondaryNBABankAcNoText_V2='" + fullSecondaryNBABankAcNoText_V2 + '\'' +
                ", secondaryNBABankCode_V2='" + secondaryNBABankCode_V2 + '\'' +
                ", secondaryNBABankName_EN_V2='" + secondaryNBABankName_EN_V2 + '\'' +
                ", secondaryNBABankName_CN_V2='" + secondaryNBABankName_CN_V2 + '\'' +
                ", secondaryNBAActivation_V2='" + secondaryNBAActivation_V2 + '\'' +
                ", eWalletOnly='" + eWalletOnly + '\'' +
                ", loginSucceed='" + loginSucceed + '\'' +
                ", businessDate='" + businessDate + '\'' +
                ", businessTime='" + businessTime + '\'' +
                ", lastLoginDate='" + lastLoginDate + '\'' +
                ", lastLoginTime='" + lastLoginTime + '\'' +
                ", eFTAccNum='" + eFTAccNum + '\'' +
                ", reAuthentication='" + reAuthentication + '\'' +
                ", guid='" + guid + '\'' +
                ", sequenceNumber='" + sequenceNumber + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", identityNo='" + identityNo + '\'' +
                ", identityType='" + identityType + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", fullPhoneNumber='" + fullPhoneNumber + '\'' +
                ", errorSubCode='" + errorSubCode + '\'' +
                ", statementFromDate='" + statementFromDate + '\'' +
                ", custProInfo='" + custProInfo + '\'' +
                ", jsonData='" + jsonData + '\'' +
                ", autoAccept='" + autoAccept + '\'' +
                ", eftWhiteListed='" + eftWhiteListed + '\'' +
                ", eftWithdrawalFeeEnable='" + eftWithdrawalFeeEnable + '\'' +
                ", eftDepositFeeEnable='" + eftDepositFeeEnable + '\'' +
                ", eftServiceFee='" + eftServiceFee + '\'' +
                ", salutation='" + salutation + '\'' +
                ", firstNameCh='" + firstNameCh + '\'' +
                ", lastNameCh='" + lastNameCh + '\'' +
                ", salutationCh='" + salutationCh + '\'' +
                ", pCardTierCode='" + pCardTierCode + '\'' +
                ", priorityCardNo='" + priorityCardNo + '\'' +
                ", pCardDesc='" + pCardDesc + '\'' +
                ", sVIPIndicator='" + sVIPIndicator + '\'' +
                ", iIsMember='" + iIsMember + '\'' +
                ", specialAccountType='" + specialAccountType + '\'' +
                '}';
    }
}
