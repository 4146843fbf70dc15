/*
 * Holds the reply field names as string constants, so parsing code and JSON keys share one
 * spelling. Each constant's value equals its name, case included, and XML and JSON names are
 * case-sensitive, so lower-case fields such as challengeID and status must keep their exact
 * spelling.
 */
package com.ralritia.biometrics.utils;

/**
 * Names of the fields in the server's replies: TXN_XML attributes and elements, and the same keys in
 * JSON replies.
 */
public class JSONConstant {
    public static final String ErrCode = "ErrCode";
    public static final String ErrorSubCode = "ErrorSubCode";
    public static final String ErrMsg = "ErrMsg";
    public static final String Timestamp = "Timestamp";
    public static final String SessionId = "SessionId";
    public static final String APIMSessionId = "APIMSessionId";
    public static final String ClientIP = "ClientIP";
    public static final String Version = "Version";
    public static final String ID = "ID";
    public static final String SequenceNumber = "SequenceNumber";
    public static final String challengeID = "challengeID";
    public static final String challenge = "challenge";
    public static final String fidoRegistrationRequest = "fidoRegistrationRequest";
    public static final String status = "status";
    public static final String created = "created";
    public static final String updated = "updated";
    public static final String FIDOStatusCode = "FIDOStatusCode";
}
