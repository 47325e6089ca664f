/*
 * Defines the numeric result codes the server and its servlet layer report, and turns any one of
 * them into a readable message in one of two languages. getErrMsg switches on the code to find
 * that code's pair of texts, one Chinese and one English, and passes both to choiceReturn, which
 * picks one by the lang argument. Nothing here holds mutable state, so calls are independent and
 * need no set-up or order. The codes are grouped by range: 611x for servlet-level failures, 0 for
 * success, and five-digit 66xxx values whose hundreds digit sets the family (server state,
 * account, license and settings, database, certificate, process, user-certificate binding).
 */
package com.fenmedor.ss.stub;

public class ServerErrorCode {
	/**
	 * Passing this value as the lang argument of getErrMsg selects the English text, because
	 * choiceReturn maps 1 to its EN parameter and 0 to its ZH parameter. Any other value yields
	 * the fallback "no message" even for a known code.
	 */
	public static final int LANG = 1; //0:TW, 1:EN
	/**
	 * The 611x servlet codes are four digits, so they cannot collide with the 66xxx server codes
	 * in the single switch of getErrMsg. Java rejects duplicate case labels at compile time, so a
	 * new constant that reuses an existing value breaks that switch.
	 */
	public static final int RAF_RTN_ERROR = 6110;
	public static final int RAF_RTN_NO_DATA = 6111;
	public static final int RAF_RTN_INVALID_FORMAT = 6112;
	public static final int RAF_RTN_CONNECT_ERROR = 6113;
	//SERVER ERRORS
	public static final int RTN_SUCCESS = 0;
	/**
	 * The 660xx block covers general failures: arguments, RA and CA connections, permissions, the
	 * challenge-response token and authentication.
	 */
	public static final int SERVER_RTN_GENERAL_ERROR = 66001;
	public static final int SERVER_RTN_ARGUMENT_MISSING = 66002;
	public static final int SERVER_RTN_ARGUMENT_ILLEGALE = 66003;
	public static final int SERVER_RTN_CONNECT_RA_ERROR = 66004;
	public static final int SERVER_RTN_CONNECT_CA_ERROR = 66005;
	public static final int SERVER_RTN_PERM_USEKEY_DENIED = 66006;
	public static final int SERVER_RTN_PERM_USEFUNC_DENIED = 66007;
	public static final int SERVER_RTN_CRTOKEN_EXPIRED = 66008;
	public static final int SERVER_RTN_CA_ERROR = 66009;
	public static final int SERVER_RTN_AUTH_FAIL = 66010;
	/**
	 * The 661xx block reports the server's own run state and its login or extra password prompts.
	 */
	public static final int SERVER_RTN_SERVER_ALREADY_RUNNING = 66101;
	public static final int SERVER_RTN_SERVER_NOT_START = 66102;
	public static final int SERVER_RTN_SERVER_STARTING = 66103;
	public static final int SERVER_RTN_SERVER_STOPPING = 66104;
	public static final int SERVER_RTN_SERVER_PASSWD_INCORRECT = 66105;
	public static final int SERVER_RTN_SERVER_PASSWD_REQUIRED = 66106;
	/**
	 * The 662xx block covers account state and account-level credential checks. 66208 reports a
	 * normal account, so a code in this range is not always a failure.
	 */
	public static final int SERVER_RTN_ACCOUNT_DELETED = 66201;
	public static final int SERVER_RTN_ACCOUNT_LOCKED = 66202;
	public static final int SERVER_RTN_ACCOUNT_NOT_EXIST = 66203;
	public static final int SERVER_RTN_ACCOUNT_ALREADY_EXIST = 66204;
	public static final int SERVER_RTN_ACCOUNT_NOT_LOGIN = 66205;
	public static final int SERVER_RTN_ACCOUNT_SUSPEND = 66206;
	public static final int SERVER_RTN_ACCOUNT_DELAYED = 66207;
	public static final int SERVER_RTN_ACCOUNT_NORMAL = 66208;
	public static final int SERVER_RTN_ACCOUNT_NOT_INIT = 66209;
	public static final int SERVER_RTN_ACCOUNT_NOT_OTP_USER = 66210;
	public static final int SERVER_RTN_ACCOUNT_NOT_IN_INIT_STATUS = 66211;
	public static final int SERVER_RTN_ACCOUNT_TEMPPASSWD_EXPIRED = 66212;
	public static final int SERVER_RTN_ACCOUNT_TEMPPASSWD_INCORRECT = 66213;
	public static final int SERVER_RTN_ACCOUNT_OTP_INCORRECT = 66214;
	public static final int SERVER_RTN_ACCOUNT_UNALLOWED_OPERATION = 66215;
	public static final int SERVER_RTN_ACCOUNT_UNTRUSTED_CA = 66216;
	public static final int SERVER_RTN_CERTACCOUNT_DUPLICATE_KEY1 = 66217;
	public static final int SERVER_RTN_INVALID_USER_OR_PASS = 66218;
	/**
	 * The 663xx block covers licensing, IP restrictions, SMS and mail delivery, and configuration.
	 * The numbers jump from 66312 to 66315, so getErrMsg returns its default text for 66313 and
	 * 66314.
	 */
	public static final int SERVER_RTN_LICENSE_SN_ERROR = 66301;
	public static final int SERVER_RTN_LICENSE_UNALLOWED_IP = 66302;
	public static final int SERVER_RTN_UNALLOWED_IP = 66303;
	public static final int SERVER_RTN_INVALID_RA = 66304;
	public static final int SERVER_RTN_ALL_CACERT_EXPIRED = 66305;
	public static final int SERVER_RTN_LICENSE_MISSUSE = 66306;
	public static final int SERVER_RTN_LICENSE_EXPIRED_OR_NOT_YET_VALID = 66307;
	public static final int SERVER_RTN_LICENSE_USER_EXCEEDED = 66308;
	public static final int SERVER_RTN_LICENSE_VERSION_NOT_MATCH = 66309;
	public static final int SERVER_RTN_SMS_QUOTA_EXHAUSTED = 66310;
	public static final int SERVER_RTN_SMS_SEND_FAILED = 66311;
	public static final int SERVER_RTN_SMTP_SEND_FAILED = 66312;
	public static final int SERVER_RTN_BACKUP_INVALID_SETTING = 66315;
	public static final int SERVER_RTN_INVALID_SETTING = 66316;
	public static final int SERVER_RTN_SETTING_FILES_NOT_FOUND = 66317;
	/**
	 * The 664xx block covers database access: a general failure, a missing row, or a row that
	 * already exists.
	 */
	public static final int SERVER_RTN_DATABASE_FAIL = 66401;
	public static final int SERVER_RTN_DATABASE_NODATA = 66402;
	public static final int SERVER_RTN_DATABASE_DATA_EXIST = 66403;
	/**
	 * Certificate states run from 66501 to 66513 and certificate operation errors start at 66520.
	 * Values between the two runs, such as 66514, fall to the default branch of getErrMsg.
	 */
	public static final int SERVER_RTN_CERT_STATE_EXPIRED = 66501;
	public static final int SERVER_RTN_CERT_STATE_EXPIRING = 66502;
	public static final int SERVER_RTN_CERT_STATE_REVOKED = 66503;
	public static final int SERVER_RTN_CERT_STATE_REVOKING = 66504;
	public static final int SERVER_RTN_CERT_STATE_SUSPENDED = 66505;
	public static final int SERVER_RTN_CERT_STATE_SUSPENDING = 66506;
	public static final int SERVER_RTN_CERT_STATE_EXTENDING = 66507;
	public static final int SERVER_RTN_CERT_STATE_EXTENDED = 66508;
	public static final int SERVER_RTN_CERT_STATE_RENEWING = 66509;
	public static final int SERVER_RTN_CERT_STATE_RENEWED = 66510;
	public static final int SERVER_RTN_CERT_STATE_NOT_YET_VALID = 66511;
	public static final int SERVER_RTN_CERT_STATE_REMOVEFROMCRL = 66512;
	public static final int SERVER_RTN_CERT_STATE_INVALID = 66513;
	public static final int SERVER_RTN_CERT_FORMAT_ERROR = 66520;
	public static final int SERVER_RTN_CERT_NOT_FOUND = 66521;
	public static final int SERVER_RTN_CERT_BAD_SIGNATURE = 66522;
	public static final int SERVER_RTN_CERT_NOT_EXPIRING = 66523;
	public static final int SERVER_RTN_CERT_VALIDCERT_EXIST = 66524;
	public static final int SERVER_RTN_CERT_APPLYREQ_EXIST = 66525;
	public static final int SERVER_RTN_CERT_APPLY_FAIL = 66530;
	public static final int SERVER_RTN_INVALID_CERTTYPE = 66531;
	public static final int SERVER_RTN_CERT_WAIT_APPLY = 66532;
	public static final int SERVER_RTN_INVALID_CSR = 66533;
	/**
	 * The 6655x pair covers CRL download and parsing, and 66601 covers a malformed return message.
	 */
	public static final int SERVER_RTN_CRL_DOWN_FAIL = 66551;
	public static final int SERVER_RTN_CRL_PARSE_ERROR = 66552;
	public static final int SERVER_RTN_RTNMSG_FORMAT_ERROR = 66601;
	/**
	 * The 667xx block covers the outcome of fetching a certificate after applying for one, plus
	 * PKCS7 signature handling and key-to-certificate matching.
	 */
	public static final int SERVER_RTN_PROCESS_WAITING = 66700;
	public static final int SERVER_RTN_PROCESS_FAIL = 66701;
	public static final int SERVER_RTN_UNAVAILABLE = 66702;
	public static final int SERVER_RTN_PKCS7_FORMAT_ERROR = 66710;
	public static final int SERVER_RTN_PKCS7_NO_CONTENT = 66711;
	public static final int SERVER_RTN_VERIFY_BAD_CONTENT = 66720;
	public static final int SERVER_RTN_UNMATCH_CERT_PRIKEY = 66725;
	
	
	/**
	 * The 668xx block covers whether a certificate is registered to the given user ID.
	 */
	public static final int SERVER_RTN_USER_UNMATCH_ID_CERT = 66801;
	public static final int SERVER_RTN_USER_CERTREGISTEDOTHER = 66802;
	public static final int SERVER_RTN_USER_NOT_REGISTER_CERT = 66803;
	public static final int SERVER_RTN_CERT_EXIST = 66804;
	
	/**
	 * Returns the message for err in the language chosen by lang. It does this in two steps: the
	 * switch on err picks the two texts, then choiceReturn picks one. An unknown err returns " no
	 * message" (with a leading space) without looking at lang. A known err with an unsupported
	 * lang returns "no message" (no space), so callers that test the text see two different
	 * fallback strings. For example, getErrMsg(66203, 1) returns "Account doesn't exist", and
	 * getErrMsg(66203, 0) returns the Chinese text for the same code.
	 */
	public static String getErrMsg(int err, int lang){
		// Every case label must be a compile-time constant. That holds only while the codes above
		// stay static final int fields set to literals.
		switch (err){
		case RTN_SUCCESS:
			return choiceReturn(lang,"運算完成","Operation success");
		case RAF_RTN_ERROR:
			return choiceReturn(lang,"Servlet錯誤","Servlet returns error");
		case RAF_RTN_NO_DATA:
			return choiceReturn(lang,"Servlet沒有回傳任何資料","Servlet returns no data");
		case RAF_RTN_INVALID_FORMAT:
			return choiceReturn(lang,"Servlet回傳資料型態或回傳格式錯誤","Servlet returns invalid data/type/format");
		case RAF_RTN_CONNECT_ERROR:
			return choiceReturn(lang,"Servlet無法連結","Unable to connect to Servlet");
		case SERVER_RTN_GENERAL_ERROR:
			return choiceReturn(lang,"一般性失敗","GENERAL_ERROR");
		case SERVER_RTN_ARGUMENT_MISSING:
			return choiceReturn(lang,"缺少需要的參數","Argument Missing");
		case SERVER_RTN_ARGUMENT_ILLEGALE:
			return choiceReturn(lang,"不合法的參數","ILLEGALE ARGUMENT");
		case SERVER_RTN_CONNECT_RA_ERROR:
			return choiceReturn(lang,"連線到 RA 失敗","Connect to RA fail");
		case SERVER_RTN_CONNECT_CA_ERROR:
			return choiceReturn(lang,"連線到 CA 失敗","Connect to CA fail");
		case SERVER_RTN_PERM_USEKEY_DENIED:
			return choiceReturn(lang,"不具有使用此金鑰的權限","User has no right to use key");
		case SERVER_RTN_PERM_USEFUNC_DENIED:
			return choiceReturn(lang,"不具有使用此功能的權限","User has no rights for this function");
		case SERVER_RTN_CRTOKEN_EXPIRED:
			return choiceReturn(lang,"防重送驗證失敗，該序號失效","Challenge-response token was used or already expired.");
		case SERVER_RTN_CA_ERROR:
			return choiceReturn(lang,"CA回傳錯誤","CA return error");
		case SERVER_RTN_AUTH_FAIL:
			return choiceReturn(lang,"認證失敗","Invalid Authentication");
		case SERVER_RTN_SERVER_ALREADY_RUNNING:
			return choiceReturn(lang,"伺服器狀態為已啟動","System is already running");
		case SERVER_RTN_SERVER_NOT_START:
			return choiceReturn(lang,"伺服器狀態為未啟動","System is NOT Started");
		case SERVER_RTN_SERVER_STARTING:
			return choiceReturn(lang,"伺服器狀態為啟動中","SERVER STARTING");
		case SERVER_RTN_SERVER_STOPPING:
			return choiceReturn(lang,"伺服器狀態為暫停中","SERVER STOPPING");
		case SERVER_RTN_SERVER_PASSWD_INCORRECT:
			return choiceReturn(lang,"在伺服器上的登入密碼錯誤","Incorrect Account Password");
		// The Chinese text says more than one password is needed and asks for another. The English
		// text names it as a P11 password.
		case SERVER_RTN_SERVER_PASSWD_REQUIRED:
			return choiceReturn(lang,"需要不只ㄧ組密碼,要求再輸入別組密碼","P11 Password Required");
		case SERVER_RTN_ACCOUNT_DELETED:
			return choiceReturn(lang,"此帳號已刪除","Account was deleted");
		case SERVER_RTN_ACCOUNT_LOCKED:
			return choiceReturn(lang,"此帳號已封鎖","Account was locked");
		case SERVER_RTN_ACCOUNT_NOT_EXIST:
			return choiceReturn(lang,"此帳號不存在","Account doesn't exist");
		case SERVER_RTN_ACCOUNT_ALREADY_EXIST:
			return choiceReturn(lang,"此帳號已存在","Account has already existed");
		case SERVER_RTN_ACCOUNT_NOT_LOGIN:
			return choiceReturn(lang,"此帳號尚未登入","User doesn't login");
		case SERVER_RTN_ACCOUNT_SUSPEND:
			return choiceReturn(lang,"此帳號已被暫禁","The account was suspended");
		case SERVER_RTN_ACCOUNT_DELAYED:
			// The English text explains that authentication is delayed until resynchronization
			// succeeds. It is much longer than most messages, which matters to callers that show
			// it in a fixed-width field.
			return choiceReturn(lang,"此帳號驗証失敗次數過多, 此後的認證動作將被延遲, 直到執行重新同步成功","The account was authenticated failed too many times, following authentication will be delayed until resynchronization success");
		case SERVER_RTN_ACCOUNT_NORMAL:
			return choiceReturn(lang,"使用者狀態為正常","The account is in normal status");
		case SERVER_RTN_ACCOUNT_NOT_INIT:
			return choiceReturn(lang,"此帳號尚未初始化","The account hadn't be initialized yet.");
		case SERVER_RTN_ACCOUNT_NOT_OTP_USER:
			return choiceReturn(lang,"此帳號非OTP使用者","This account is  not an OTP user");
		case SERVER_RTN_ACCOUNT_NOT_IN_INIT_STATUS:
			return choiceReturn(lang,"此帳號非處在INIT狀態,不需註冊","The account is not in init status,needn't register");
		case SERVER_RTN_ACCOUNT_TEMPPASSWD_EXPIRED:
			return choiceReturn(lang,"使用者臨時密碼已過期","The account's temporary password has been expired");
		case SERVER_RTN_ACCOUNT_TEMPPASSWD_INCORRECT:
			return choiceReturn(lang,"使用者臨時密碼錯誤","The account's temporary password is incorrect");
		case SERVER_RTN_ACCOUNT_OTP_INCORRECT:
			return choiceReturn(lang,"此帳號的動態密碼不正確","OTP Incorrect");
		case SERVER_RTN_ACCOUNT_UNALLOWED_OPERATION:
			return choiceReturn(lang,"使用者不被授權此操作","The account isn't authorized to this operation");
		case SERVER_RTN_ACCOUNT_UNTRUSTED_CA:
			return choiceReturn(lang,"該CA不被此帳號所信任","The account doesn't trust that CA");
		case SERVER_RTN_CERTACCOUNT_DUPLICATE_KEY1:
			return choiceReturn(lang,"KEY1 重覆","Duplicate key1 in 'certaccount' table");
		case SERVER_RTN_INVALID_USER_OR_PASS:
			return choiceReturn(lang,"無效的使用者帳號或密碼","Invalid account or password");
		case SERVER_RTN_LICENSE_SN_ERROR:
			return choiceReturn(lang,"授權檔的序號錯誤","Sequence check fail");
		// This case and SERVER_RTN_UNALLOWED_IP both return "Unallowed IP" in English, so only the
		// Chinese text or the integer code tells the license-file case apart from the request-IP
		// case.
		case SERVER_RTN_LICENSE_UNALLOWED_IP:
			return choiceReturn(lang,"授權檔的使用IP為無效","Unallowed IP");
		case SERVER_RTN_UNALLOWED_IP:
			return choiceReturn(lang,"發出要求的IP不被允許","Unallowed IP");
		case SERVER_RTN_INVALID_RA:
			return choiceReturn(lang,"RA非發出此憑證的RA,或CA無此RA資料","Invalid RA");
		case SERVER_RTN_ALL_CACERT_EXPIRED:
			return choiceReturn(lang,"Tomcat啟動或CA啟動時發現CA憑證均已過期","The certificate of CA is expired");
		case SERVER_RTN_LICENSE_MISSUSE:
			return choiceReturn(lang,"授權檔非此產品所使用","The license file isn't for this product");
		case SERVER_RTN_LICENSE_EXPIRED_OR_NOT_YET_VALID:
			return choiceReturn(lang,"授權檔已過期或尚未合法","The license file has expired or not yet valid");
		case SERVER_RTN_LICENSE_USER_EXCEEDED:
			return choiceReturn(lang,"使用者人數已超過授權檔限制","Licensed user amounts has been exceeded");
		case SERVER_RTN_LICENSE_VERSION_NOT_MATCH:
			return choiceReturn(lang,"授權檔版本不符","The license file's version doesn't match the server");
		case SERVER_RTN_SMS_QUOTA_EXHAUSTED:
			return choiceReturn(lang,"簡訊傳送功能餘額已用盡","Quota of SMS was exhausted");
		case SERVER_RTN_SMS_SEND_FAILED:
			return choiceReturn(lang,"傳送SMS訊息失敗","Send SMS message failed");
		case SERVER_RTN_SMTP_SEND_FAILED:
			return choiceReturn(lang,"傳送電子郵件失敗","Send SMTP message failed");
		case SERVER_RTN_BACKUP_INVALID_SETTING:
			return choiceReturn(lang,"備份設定錯誤","Backup setting error");
		case SERVER_RTN_INVALID_SETTING:
			return choiceReturn(lang,"無效的設定","INVALID SETTING");
		case SERVER_RTN_SETTING_FILES_NOT_FOUND:
			return choiceReturn(lang,"找不到系統設定檔，請確認設定檔是否存在或存取路徑是否正確","Can not find the setting files, please check if the file exist or the path is correct.");
		case SERVER_RTN_DATABASE_FAIL:
			return choiceReturn(lang,"資料庫發生錯誤","Database Error");
		case SERVER_RTN_DATABASE_NODATA:
			// The two language texts here are worded differently: the Chinese one describes data
			// not found in the database, and the English one refers to a missing key1 in the
			// 'certaccount' table.
			return choiceReturn(lang,"在資料庫中找不到指定的資料","Querydeskop return key1 doesn't exist in 'certaccount' table");
		case SERVER_RTN_DATABASE_DATA_EXIST:
			return choiceReturn(lang,"在資料庫中該筆資料已經存在","The data is already exist in dataabse.");
		case SERVER_RTN_CERT_STATE_EXPIRED:
			return choiceReturn(lang,"憑證已過期","Cert was expired");
		case SERVER_RTN_CERT_STATE_EXPIRING:
			return choiceReturn(lang,"憑證狀態為即將過期","Cert is expiring");
		case SERVER_RTN_CERT_STATE_REVOKED:
			return choiceReturn(lang,"憑證狀態為已被撤銷","Cert was revoked");
		case SERVER_RTN_CERT_STATE_REVOKING:
			return choiceReturn(lang,"憑證狀態為撤銷中","Cert is revoking");
		case SERVER_RTN_CERT_STATE_SUSPENDED:
			return choiceReturn(lang,"憑證狀態為已暫禁","Cert was suspended");
		case SERVER_RTN_CERT_STATE_SUSPENDING:
			return choiceReturn(lang,"憑證狀態為暫禁中","Cert is suspending");
		case SERVER_RTN_CERT_STATE_EXTENDING:
			return choiceReturn(lang,"展期或更新時發現憑證已在等候展期","Cert was extending");
		case SERVER_RTN_CERT_STATE_EXTENDED:
			return choiceReturn(lang,"展期或更新時發現憑證已展期完成","Cert was extended");
		case SERVER_RTN_CERT_STATE_RENEWING:
			return choiceReturn(lang,"展期或更新時發現憑證已在等候更新","Cert was renewing");
		case SERVER_RTN_CERT_STATE_RENEWED:
			return choiceReturn(lang,"展期或更新時發現憑證已更新完成","Cert was renewed");
		// The English text "Invalid certificate" is also returned for
		// SERVER_RTN_CERT_FORMAT_ERROR. Callers that must tell a not-yet-valid certificate from a
		// malformed one should compare the integer code, not the English message.
		case SERVER_RTN_CERT_STATE_NOT_YET_VALID:
			return choiceReturn(lang,"憑證並非在有效期間","Invalid certificate");
		case SERVER_RTN_CERT_STATE_REMOVEFROMCRL:
			return choiceReturn(lang,"憑證已從 CRL 中移除","Cert is removed from crl");
		case SERVER_RTN_CERT_STATE_INVALID:
			return choiceReturn(lang,"此操作的憑證狀態為不允許的狀態","Invalid cert state");
		case SERVER_RTN_CERT_FORMAT_ERROR:
			return choiceReturn(lang,"憑證的格式錯誤","Invalid certificate");
		case SERVER_RTN_CERT_NOT_FOUND:
			return choiceReturn(lang,"找不到此指定憑證","Certificate doesn't exist");
		case SERVER_RTN_CERT_BAD_SIGNATURE:
			return choiceReturn(lang,"憑證內的簽章是無效的","Certificate Signature Error");
		case SERVER_RTN_CERT_NOT_EXPIRING:
			return choiceReturn(lang,"展期時發現憑證未達即將過期時間","Cert is not expiring");
		case SERVER_RTN_CERT_VALIDCERT_EXIST:
			return choiceReturn(lang,"憑證仍然有效","Valid cert exist");
		case SERVER_RTN_CERT_APPLYREQ_EXIST:
			return choiceReturn(lang,"申請憑證時發現相同申請要求已存在","The Certificate Signing Request already exist");
		case SERVER_RTN_CERT_APPLY_FAIL:
			// This code and SERVER_RTN_PROCESS_WAITING, SERVER_RTN_PROCESS_FAIL and
			// SERVER_RTN_UNAVAILABLE all describe the result of fetching a certificate after
			// applying for it. They are told apart by their numbers: 66530, 66700, 66701 and
			// 66702.
			return choiceReturn(lang,"申請憑證後抓取憑證時,回傳申請行動失敗","Apply cert fail");
		case SERVER_RTN_INVALID_CERTTYPE:
			return choiceReturn(lang,"展期或更新時,找不到原憑證的憑證類別","Invalid certype");
		case SERVER_RTN_CERT_WAIT_APPLY:
			return choiceReturn(lang,"等待CA核准","Applied, Wait for CA");
		case SERVER_RTN_INVALID_CSR:
			return choiceReturn(lang,"無效的憑證請求檔","INVALID CSR");
		case SERVER_RTN_CRL_DOWN_FAIL:
			return choiceReturn(lang,"CRL下載失敗","CRL Download fail");
		case SERVER_RTN_CRL_PARSE_ERROR:
			return choiceReturn(lang,"CRL解析失敗"," CRL Parse Error");
		case SERVER_RTN_RTNMSG_FORMAT_ERROR:
			return choiceReturn(lang,"回傳訊息格式錯誤","Return Message Format Error");
		case SERVER_RTN_PROCESS_WAITING:
			// For this code, the next one and the verify and key-match codes below, the English
			// text is the constant's own name. Only the Chinese text describes the condition.
			return choiceReturn(lang,"申請憑證後抓取憑證時,回傳申請等待處理","SERVER_RTN_PROCESS_WAITING");
		case SERVER_RTN_PROCESS_FAIL:
			return choiceReturn(lang,"申請憑證後抓取憑證時,回傳申請處理失敗","SERVER_RTN_PROCESS_FAIL");
		case SERVER_RTN_UNAVAILABLE:
			// For this code and the two PKCS7 codes that follow, the English text is an empty
			// literal. With lang 1, choiceReturn returns that literal, not the "no message"
			// fallback.
			return choiceReturn(lang,"申請憑證後抓取憑證時,因不明原因未能成功","");
		case SERVER_RTN_PKCS7_FORMAT_ERROR:
			return choiceReturn(lang,"PKCS7 的格式錯誤","");
		case SERVER_RTN_PKCS7_NO_CONTENT:
			return choiceReturn(lang,"PKCS7 中並沒有包含原文","");
		case SERVER_RTN_VERIFY_BAD_CONTENT:
			return choiceReturn(lang,"原文錯誤，驗章失敗","SERVER_RTN_VERIFY_BAD_CONTENT");
		case SERVER_RTN_UNMATCH_CERT_PRIKEY:
			return choiceReturn(lang,"使用的金鑰與憑證並非是成對的","SERVER_RTN_UNMATCH_CERT_PRIKEY");
		case SERVER_RTN_USER_UNMATCH_ID_CERT:
			return choiceReturn(lang,"此憑證未登記於該使用者ID.","This Certificate is not registered with this UserID.");
		case SERVER_RTN_USER_CERTREGISTEDOTHER:
			return choiceReturn(lang,"此憑證已登記於其他使用者ID.","The Certificate was registered with other ID");
		case SERVER_RTN_USER_NOT_REGISTER_CERT:
			return choiceReturn(lang,"使用者未註冊該憑證","The User is not registered any certificate");
		case SERVER_RTN_CERT_EXIST:
			return choiceReturn(lang,"此憑證已存在","Certificate is already exist");
		// This branch is reached by any err without a case above, including values inside the
		// numbered ranges that have no constant. It returns before choiceReturn runs, so lang has
		// no effect.
		default:
			return " no message";
		}
	}
	/**
	 * Chooses between the two texts getErrMsg supplies, keyed on lang: 0 gives ZH, 1 gives EN, and
	 * any other value, such as 2 or -1, gives "no message". It only chooses between its two
	 * arguments and does not check or change them.
	 */
	private static String choiceReturn(int lang, String ZH, String EN){
		switch (lang){
		case 0:
			return ZH;
		case 1:
			return EN;
		default:
			return "no message";
		}
	}
}
