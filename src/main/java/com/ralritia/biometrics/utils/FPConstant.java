/*
 * Shared constants for the fingerprint library: request and response field names, record statuses,
 * FIDO/UAF and HTTP-style result codes, activity request codes, intent actions and short
 * punctuation strings. Fields declared static final with constant values are inlined into the
 * classes that use them, so changing one needs those classes recompiled. The fields declared
 * without final, such as NORECORD, the operation names, the intent actions and the punctuation
 * strings, are read at runtime and can be reassigned by any code. Numeric codes fall into separate
 * ranges: small SDK codes up to 255, HTTP-style codes in the hundreds, request states from 1001,
 * request codes from 12001, and added SDK codes from 90000.
 */
package com.ralritia.biometrics.utils;

/**
 * 常量類
 *
 */
public class FPConstant {
    // 使用中
    public static final String ACTIVE = "ACTIVE";
    // ANY_OTHER_STATUS
    public static String NORECORD = "NoRecord";
    // 封鎖
    public static final String BLOCKED = "BLOCKED";
    // 歸檔
    public static final String ARCHIVED = "ARCHIVED";

    // 顯示註冊Fragment
    public static final String FINGERPRINT_REGISTER_SHOWED = "fingerprint_register_showed";

    // UAF SDK 状态
    public static final String SDK_STATUS_VALUE = "NotPassed";

    /**
     * Operation name strings declared without final, so each use reads the current field value
     * instead of an inlined copy.
     */
    public static String UPDATEEKBA = "UpdateEKBA";
    public static String HOUSEKEEP = "HouseKeep";
    public static String CHANGEPASSWORD = "ChangePassword";
    public static String DEASSOCIATE = "DeAssociate";
    public static String ADMINDELETE = "AdminDelete";

    // Lang
    public static final String LANG = "Lang";
    // Longitude
    public static final String LONGITUDE = "Longitude";
    // Latitude
    public static final String LATITUDE = "Latitude";
    // Network
    public static final String NETWORK = "Network";
    // 版本支持的AAID，目前支持D409#0102
    public static final String FP_AAID = "D409#0102";
    // ****************** server return field code *********************
    public static final String COMPLETED_SUCCESSFUL = "COMPLETED_SUCCESSFUL";

    // ****************** params name *********************
    // 用户ID
    public static final String USERID = "UserID";
    /**
     * Request parameter name kept in the same group as UserID and SessionID.
     */
    public static final String SEQUENCENUMBER = "SequenceNumber";
    public static final String SESSIONID = "SessionID";
    // 是否支持E-wallet
    public static final String ISEWALLET = "isEWallet";
    // /登录\注册流程
    public static final String REAUTHENTICATION = "reAuthentication";
    /**
     * Another request parameter name in the user and session identifier group.
     */
    public static final String BETACCOUNT = "BetAccount";

    // appID
    public static final String APPLICATIONID = "applicationID";
    // challengeId
    public static final String CHALLENGEID = "challengeID";
    // 认证器ID
    public static final String AUTHENTICATORID = "authenticatorID";
    // FingerPrint APP ID
    public static final String FINGERPRINT_APP_ID_KEY = "fingerprint_app_id_key";
    // 请求成功
    public static final int FIDO_CODE_200 = 200;
    // 返回註冊成功
    public static final int FIDO_CODE_201 = 201;
    // 400 错误 BAD_REQUEST
    public static final int FIDO_CODE_400 = 400;
    // 401 错误 未授权
    public static final int FIDO_CODE_401 = 401;
    // 403
    public static final int FIDO_CODE_403 = 403;
    // 返回404 找不到服务器
    public static final int FIDO_CODE_404 = 404;
    // UAF 相应码 409
    public static final int FIDO_CODE_409 = 409;

    // 500服务错误
    public static final int FIDO_CODE_500 = 500;

    // 487请求被取消
    public static final int ERROR_CODE_487 = 487;

    //
    // Network FIDO Server return ERROR CODE
    // Fingerprint 註冊失敗，book信息失敗
    public static final String FP_REG_INFO_FAILED = "FP_REG_INFO_FAILED#";
    // Fingerprint 註冊失敗，FIDO註冊失敗
    public static final String FP_REG_FIDO_FAILED = "FP_REG_FIDO_FAILED#";
    // Fingerprint 已登入，ehc认证失敗
    public static final String FP_AUTH_INFO_FAILED = "FP_AUTH_INFO_FAILED#";
    // Fingerprint 已登入，fido认证失敗
    public static final String FP_AUTH_FIDO_FAILED = "FP_AUTH_FIDO_FAILED#";
    // Fingerprint 已退出ehc失敗，ehc 取消認證失敗
    public static final String FP_DERE_INFO_FAILED = "FP_DERE_INFO_FAILED#";
    // Fingerprint 已退出ehc失敗，fido 取消認證失敗
    public static final String FP_DERE_FIDO_FAILED = "FP_DERE_FIDO_FAILED#";
    // 变更设备错误码
    public static final int FP_CHANGE_DEVICE_ERROR_CODE = 10001;
    // 设备已root错误码
    public static final int FP_ROOT_DEVICE_ERROR_CODE = 10002;
    // 挂失时账户锁定 423
    public static final int FP_DEACTIVATE_ACCOUNT_LOCK = 423;
    // 停用设备错误码
    public static final int FP_DEACTIVATE_DEVICE_ERROR_CODE = 10003;
    // 网络错误
    public static final int FP_NETWORK_ERROR_CODE = -10001;
    // 指紋流程的intent action
    public static String INTENT_AUTH_ACTION = "com.ralritia.biometrics.fingerprint.AUTH";
    /**
     * Enrol counterpart of INTENT_AUTH_ACTION; the two share a prefix and differ only in the last
     * segment.
     */
    public static String INTENT_ENROLL_ACTION = "com.ralritia.biometrics.fingerprint.ENROLL";
    // TAG Time
    public static final String TAG_TIME = "FingerprintTime";
    // IP
    public static final String CLIENTIP = "ClientIP";
    // 設備Id
    public static final String DEVICEID = "DeviceID";
    // 成功完成(HTTP 200 OK)
    public static final short OPERATION_COMPLETED = 1200;
    // 服务内部错误
    public static final short INTERNAL_SERVER_ERROR = 1500;
    // 查询成功时返回会话id
    public static final String APIMSESSIONID = "APIMSessionId";
    // FIDO 请求成功返回Data
    public static final String FIDOREGISTRATIONRESPONSE = "fidoRegistrationResponse";
    /**
     * Response field key for the authentication flow, paired with FIDOREGISTRATIONRESPONSE for
     * registration.
     */
    public static final String FIDOAUTHENTICATIONRESPONSE = "fidoAuthenticationResponse";

    /**
     * A charset name as a string, for APIs that take a name rather than a Charset object.
     */
    public static final String CHARSET = "UTF-8";
    /**
     * The same character that ends each FP_*_FAILED code string above.
     */
    public static final String SHARP = "#";

    // 指紋
    // 註冊流程的requestCode
    public static final int REQUEST_CODE_LOADED_FIDO_REGISTRATION = 12001;
    // 登入流程的requestCode
    public static final int REQUEST_CODE_LOADED_FIDO_ENROLL = 12002;
    // FIDO 请求Authenticate时，前面的序列号requestCode
    public static final int REQUEST_CODE_LOADED_FIDO_AUTHENTICATE = 12003;
    // FIDO 请求Validate前，前面的序列号requestCode
    public static final int REQUEST_CODE_LOADED_FIDO_VALIDATEAUTH = 12004;
    // 註冊後，需要Re
    // Authenticate的流程
    public static final int REQUEST_CODE_LOADED_FIDO_REAUTHENTICATE = 12005;
    // 查询用户状态
    public static final int REQUEST_CODE_LOADED_FIDO_USERSTATUS = 12006;
    // 黑名单查询
    public static final int REQUEST_CODE_LOADED_FIDO_BLACK_LIST = 12007;

    // 停用
    public static final int REQUEST_CODE_LOADED_FIDO_DEATIVATE = 12008;

    // 选择认证器的request code
    public static final int REQ_CODE_CHOOSE_AUTHENTICATOR = 10;

    /**
     * Like the separators that follow, this punctuation string is declared without final.
     */
    public static String LEFT_PARENTHESIS = "(";

    public static String RIGHT_PARENTHESIS = ")";

    public static String COMMA = ",";

    /**
     * Passed to String.split, this value is treated as a regular expression in which "." matches
     * any character, so it must be quoted, for example with Pattern.quote, to split on a literal
     * dot.
     */
    public static String OS_VERSION_SPLIT = ".";

    public static String COLON = ":";

    public static String ZERO = "0";

    /**
     * Type codes 100 and 101 tell the authenticate step from the validate step and stay clear of
     * the SDK codes in the 160 to 183 block.
     */
    public static final int FIDO_TYPE_AUTHENTICATOR = 100;

    public static final int FIDO_TYPE_VALIDATE_AUTH = 101;

    // 等待用户操作
    public static final int WAIT_USER_ACTION = 1;

    // sdk没有初始化
    public static final int SDK_NOT_INITIALISED = 160;

    // sdk已经初始化
    public static final int SDK_ALREADY_INITIALISED = 161;

    /**
     * Part of the 160-range block with the initialisation codes; no constant here takes the value
     * 163.
     */
    public static final int FIDO_UAF_CLIENT_NOT_FOUND = 162;

    // 选择了无效的用户
    public static final int INVALID_USER_ACCOUNT_CHOSEN = 164;

    // 登记失败
    public static final int ENROL_FAILED = 173;

    // 服务器不支持该认证器
    public static final int AUTHENTICATOR_NOT_SUPPORTED_ON_SERVER = 174;

    // 签名验证失败
    public static final int SIGNATURE_FAILURE = 170;

    // 用户未认证
    public static final int USER_NOT_AUTHENTICATED = 171;

    // 指纹验证失败
    public static final int VERIFICATION_FAILED = 172;

    // 服务器此用户被锁定
    public static final int USER_LOCKED_ON_SERVER = 175;

    // SDK尚未验证其许可证
    public static final int LICENSE_NOT_VERIFIED = 176;

    // 许可证已过期
    public static final int LICENSE_EXPIRED = 177;

    // 许可证不包含任何有效的认证器
    public static final int LICENSE_NO_AUTHENTICATORS = 178;

    // 检测到调试器
    public static final int APP_CAN_BE_DEBUGGED = 179;

    // 应用在模拟器上运行
    public static final int APP_RUNNING_IN_AN_EMULATOR = 180;

    // 设备已被root
    public static final int DEVICE_ROOTED = 181;

    // 选择的认证器不符合请求的状态或条件
    public static final int AUTHENTICATOR_ACCESS_DENIED = 12;

    // 验证尝试失败
    public static final int VERIFICATION_ATTEMPT_FAILED = 182;

    // 设备已被入侵
    public static final int DEVICE_COMPROMISED = 183;

    // 用户取消
    public static final int USER_CANCELLED = 3;

    // UAF服务器提供了格式不正确或不受支持的请求
    public static final int PROTOCOL_ERROR = 6;

    // 认证器没有需要的功能
    public static final int NO_SUITABLE_AUTHENTICATOR = 5;

    // 密钥已永久失效
    public static final int KEY_DISAPPEARED_PERMANENTLY = 9;

    // 传输不安全
    public static final int INSECURE_TRANSPORT = 2;

    // 由于未知错误，UAF操作由授权/认证器执行失败
    public static final int UNEXPECTED_ERROR = 255;

    // 认证人认为交易内容是无效的
    public static final int INVALID_TRANSACTION_CONTENT = 13;

    // 访问UAF授权/认证器或 UAF/FIDO(SQLite数据库)或后端UAF服务器时发生超时错误(无响应)
    public static final int USER_NOT_RESPONSIVE = 14;

    // 认证器资源不足，无法完成任务
    public static final int INSUFFICIENT_AUTHENTICATOR_RESOURCES = 15;

    // 验证已经尝试最大次数时
    public static final int USER_LOCKOUT = 16;

    // 不受信任的Facet ID
    public static final int UNTRUSTED_FACET_ID = 7;

    // ADOS兼容性错误
    public static final int ADOS_COMPATIBILITY_ERROR = 168;

    // 在服务器验证过程中用户未启用
    public static final int USER_NOT_ENROLLED = 17;

    // 协议版本不被服务器支持
    public static final int UNSUPPORTED_VERSION = 4;

    /**
     * Request-state codes start at 1001, clear of the HTTP-style codes (200 to 500) and the SDK
     * codes up to 255; 1004 has no constant.
     */
    public static final int STATE_SUCCESS = 1001; // 请求成功

    public static final int STATE_FAILED = 1002; // 请求失败

    public static final int STATE_DATA_NULL = 1003; // 返回数据为空

    public static final int STATE_CANCELED = 1005; // 用户取消

    public static final int STATE_LIMIT = 1006; // 次数限制

    public static final int STATE_NETWORK_ERROR = 1007; // 网络不可用

    /**
     * A string "1", not an int, so it is compared with equals against a response text value.
     */
    public static final String FP_REAUTHENTICATION = "1";// 返回啟用fingerprint進行認證

    /**
     * Numerically part of the SDK block beside 160 and 161, although it is declared among the
     * 1000-range states.
     */
    public static final int SDK_INITIALISING = 167; // FIDO SDK Initialising

    /**
     * A name string, unlike the parenthesised numeric FIDO_ERROR_* values that follow.
     */
    public static final String FIDO_EXCEPTION_GETKEYS = "FIDO_EXCEPTION_GETKEYS";

    /**
     * The parentheses are part of each value, so a substring match on "(9500)" does not also match
     * inside a longer number such as 19500.
     */
    public static final String FIDO_ERROR_9500 = "(9500)"; // token与sign不匹配

    public static final String FIDO_ERROR_9501 = "(9501)"; // 时间戳过期

    public static final String FIDO_ERROR_9003 = "(9003)"; // 设备在黑名单中

    public static final String FIDO_ERROR_9502 = "(9502)"; // fpApi返回激活码

    /**
     * Lies in the added-SDK range above FIDO_SDK_BASE_ERROR_CODE: 90000 + 1 = 90001.
     */
    public static final int FIDO_TIMEOUT_ERROR_CODE = 90001;// FIDO挑战倒计时超时

    public static final String FIDO_ERROR_9001 = "(9001)"; // 签名验证失败

    public static final String FIDO_ERROR_9002 = "(9002)"; // FIDO Security策略阻止

    /**
     * Added SDK codes are numbered up from this base, and FIDO_TIMEOUT_ERROR_CODE is the base plus
     * 1.
     */
    public static final int FIDO_SDK_BASE_ERROR_CODE = 90000; // 添加的FIDO SDK错误码的基础编号
}
