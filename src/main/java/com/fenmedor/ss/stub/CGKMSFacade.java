/*
 * Client stub that turns key-management operations into form-encoded request strings, posts them
 * over HTTP, and parses a tab-separated reply into a numeric code, a message and a payload. Each
 * operation builds gsPostMsg and calls postServlet. postServlet resets the per-call fields,
 * connects either straight to gsSS_ADDR or through a BAFServer, sends the text as UTF-8, reads the
 * whole body and splits it. The operation then copies gsSuccessMsg into its own result field,
 * which a getter returns. OpenHSM must succeed first, because it stores the session value in
 * gsUserKey1, which most operations send as key1. All results live in instance fields, so each
 * call overwrites what the previous one left.
 */
package com.fenmedor.ss.stub;

import com.changing.util.codec.Base64Utils;
import com.changing.util.codec.DecoderException;
import com.changing.util.codec.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Client facade that posts requests to the KMS servlet.
 */
public class CGKMSFacade implements Serializable {

	private static final long serialVersionUID = 2491720950729180175L;

	// Variable
	public final static String CODEPAGE_UTF8 = "UTF-8";
	public final static String CODEPAGE_MS950 = "MS950";

	public final static String strVersion = "5.0";	// Current Version put in Error msg
	
	public static final int FLAG_CIPHERMODE_PKCS7 = 512;
	public static final int FLAG_CIPHERMODE_BINHEX = 1024;

	// Error Code
	public static final int SS_RTN_SUCCESS = 0;
	public static final int SS_RTN_INVALID_USER_OR_PASS = 66218;
	public static final int SS_RTN_ERROR = 66001;
	public static final int SS_RTN_ILLEGALE_ARGUMENT = 66003;
	public static final int SS_RTN_PERM_DENIED = 66007;
	public static final int SS_RTN_RA_ALREADY_RUNNING = 66101;
	public static final int SS_RTN_INVALID_PIN = 66105;
	public static final int SS_RTN_RA_NOT_START = 66102;
	public static final int SS_RTN_INVALID_KPID = 66006;
	public static final int SS_RTN_INVALID_CERT_STATE = 66513;
	public static final int SS_RTN_CERT_NOTEXIST = 66521;
	public static final int SS_RTN_CERT_STATE_REVOKED = 66503;
	public static final int SS_RTN_CERT_STATE_SUSPENDED = 66505;
	public static final int SS_RTN_ACCOUNT_DELETED = 66201;
	public static final int SS_RTN_ACCOUNT_LOCKED = 66202;
	public static final int SS_RTN_ACCOUNT_NOTEXIST = 66203;
	public static final int SS_RTN_DB_NODATA = 66402;
	public static final int SS_RTN_INVALID_CERTTYPE = 66531;
	public static final int SS_RTN_SN_ERROR = 66301;
	public static final int SS_RTN_SN_UNALLOWED_IP = 66302;
	public static final int SS_RTN_USER_NOTLOGIN = 66205; 
	
	public static final String RA_MSG_RA_ALREADY_RUNNING = "Server already running. ";
	public static final String RA_MSG_INVALID_PIN = "Invalid pin. ";
	public static final String RA_MSG_RA_NOT_START = "Server not start. ";
	

	// Error Code
	public static final int RAF_SUCCESS = 0;
	public static final int RAF_RTN_ERROR = 6110;
	public static final int RAF_RTN_NO_DATA = 6111;
	public static final int RAF_RTN_INVALID_FORMAT = 6112;
	public static final int RAF_RTN_CONNECT_RA_ERROR = 6113;

	public static final String RAF_MSG_ERROR = "Server return error. ";
	public static final String RAF_MSG_NO_DATA = "Server return no data. ";
	public static final String RAF_MSG_INVALID_FORMAT = "Server return invalid data/type/format. ";
	public static final String RAF_MSG_CONNECT_RA_ERROR = "Unable to connect to Server. ";

	/** Separator for message "\t" **/
	public final static String STR_TAB = "\t";
	/** Separator for message "\n" **/
	public final static String STR_LEOF = "\n";

	// Address
	private String SS_ADDR = "";

	/**
	 * Servlet address used by the direct connection path. When a BAFServer handles the connection,
	 * this is overwritten with the URL that server last tried, so error text shows the address
	 * actually used.
	 */
	protected String gsSS_ADDR = "";

	/**
	 * Reply or error text of the latest call. setErrorMsg rebuilds it with a prefix, the raw body
	 * and the address.
	 */
	protected String gsMessage;
	
	/**
	 * Payload after the second tab of a reply whose code is 0. Each operation copies it into its
	 * own result field.
	 */
	protected String gsSuccessMsg;	// success msg
	
	protected String gsExceptionMsg;
	
	/**
	 * gsUserKey1 is the session value stored by OpenHSM. MAC, EPIN, KCV, pwd and pubKey hold
	 * operation results. clearParamaterValue does not reset any of them, so after a failed call
	 * they still hold the last successful value.
	 */
	private String gsSS_Cipher, MAC = null, EPIN = null, gsUserKey1, KCV = null, pwd = null, pubKey = null;
	
	/**
	 * Bytes decoded from the Base64 payload of KMS_RSAKeyDecrypt2Byte. It is set to null at the
	 * start of every post.
	 */
	protected byte[] gbDecryptedDataBin;
	
	private byte[] gbytesSS_P11DecryptedData;
	
	private String gsSS_SymCipher;

	/**
	 * When this is non-null, getURLConnection takes its connection from here instead of opening
	 * gsSS_ADDR itself.
	 */
	private BAFServer baf = null;

	private String gsBody;

	/**
	 * Full text of the last request, including key1 and any data fields. RA2_GetPostMsg exposes
	 * it.
	 */
	protected String gsPostMsg;

	/**
	 * Result code of the latest call. It is 0 on success, a server code parsed from the reply, or
	 * one of the RAF_ or SS_ constants set locally.
	 */
	protected int giCode;
	
	public CGKMSFacade() {
	}

	/**
	 * A null url falls back to SS_ADDR, an empty string. An empty address lets OpenHSM build an
	 * https URL from its host and port. Any non-empty url given here takes precedence over that
	 * built URL.
	 */
	public CGKMSFacade(String url) {
		gsSS_ADDR = url;
		if( gsSS_ADDR==null ) gsSS_ADDR = SS_ADDR;
	}
	
	/**
	 * With a BAFServer, the address is chosen per request by that server, and gsSS_ADDR only
	 * records the last URL it used.
	 */
	public CGKMSFacade(BAFServer baf) {
		this.baf = baf;
	}

	/**
	 * Returns an open connection ready for a POST body. With a BAFServer, a null connection is
	 * possible; the connect error is recorded first so postServlet can just return. Without one,
	 * the method opens gsSS_ADDR as an HttpURLConnection. IOExceptions from either path propagate
	 * to postServlet, which turns them into RAF_RTN_CONNECT_RA_ERROR.
	 */
	public URLConnection getURLConnection() throws MalformedURLException, IOException, InterruptedIOException, SocketTimeoutException{
		// Timeout in milliseconds: 180000 ms is three minutes, applied to both connecting and
		// reading on the direct path.
		int time = 180000;
		if( baf!=null ){
			URLConnection con = baf.getURLConnection2("POST");
			// The URL is recorded before the null check so the error message built in setErrorMsg
			// names the server that failed.
			gsSS_ADDR = baf.getLastURL();
			if(con==null){
				setErrorMsg(RAF_RTN_CONNECT_RA_ERROR, baf.getLastError());
			}
			return con;
		}
		URL url = new URL(gsSS_ADDR);
		HttpURLConnection con = (HttpURLConnection)url.openConnection();
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setConnectTimeout(time);
		con.setReadTimeout(time);
		con.connect();
		return con;
	}

	/**
	 * Runs at the start of each post so getters never mix the previous reply with the current one.
	 * The session value and the MAC, EPIN, KCV, pwd and pubKey results are left untouched.
	 */
	private void clearParamaterValue() {
		giCode = 0;
		gsMessage = "";
		gsSuccessMsg = "";	// reset success msg
		gsExceptionMsg = "";
		gsBody = "";
		gsSS_Cipher=""; 
		gsSS_SymCipher = ""; 
		gbytesSS_P11DecryptedData = null;
		gbDecryptedDataBin = null; 
	}

	/**
	 * Stores the exception text before delegating, because the two-argument form does not touch
	 * gsExceptionMsg.
	 */
	protected void setErrorMsg(int iCode, String sLine, String sException) {
		gsExceptionMsg = sException;
		setErrorMsg(iCode, sLine);
	}
	
	/**
	 * Builds gsMessage as "[CGKMSFacade]" plus a fixed text for known codes, then the servlet
	 * line, the raw body and the address. For example, code 6111 with an empty line and empty body
	 * gives "[CGKMSFacade]Server return no data. [KMSServlet]. " followed by the address.
	 */
	private void setErrorMsg(int iCode, String sLine) {

		giCode = iCode;
		gsMessage = "[CGKMSFacade]";

		switch (iCode) {
			case RAF_RTN_ERROR:
				gsMessage += RAF_MSG_ERROR;
				break;
			case RAF_RTN_NO_DATA:
				gsMessage += RAF_MSG_NO_DATA;
				break;
			case RAF_RTN_INVALID_FORMAT:
				gsMessage += RAF_MSG_INVALID_FORMAT + " Version: ["+strVersion+"]. "; // V5.0 Version
				break;
			case RAF_RTN_CONNECT_RA_ERROR:
				gsMessage += RAF_MSG_CONNECT_RA_ERROR;
				break;
			case SS_RTN_RA_ALREADY_RUNNING:
				gsMessage += RA_MSG_RA_ALREADY_RUNNING;
				break;
			case SS_RTN_INVALID_PIN:
				gsMessage += RA_MSG_INVALID_PIN;
				break;
			case SS_RTN_RA_NOT_START:
				gsMessage += RA_MSG_RA_NOT_START;
				break;
			default:
				// Unknown codes replace the prefix entirely, so 66003 yields a message starting
				// "Error: 66003. ".
				gsMessage = "Error: " + iCode + ". ";
		}

		// gsBody is set in postServlet before any parsing, so format and no-data errors carry the
		// raw reply text.
		gsMessage += "[KMSServlet]" + (sLine == null ? "" : sLine + ". ") + (gsBody == null ? "" : gsBody + ". ");
		
		// If gsSS_ADDR is null, as it is after CloseHSM, indexOf throws NullPointerException; the
		// empty catch then skips the address suffix instead of failing.
		try {
			if (gsMessage.indexOf(gsSS_ADDR) < 0)
				gsMessage += " ADDR:[" + gsSS_ADDR + "].";
		} catch (Exception e) {
		}

	}

	/**
	 * Fallback parser used when the strict split in postServlet fails. It first strips leading
	 * newlines and then leading tabs; a newline that follows a tab is not stripped. The text
	 * before the first tab must parse as an int. For example, "\n12\tmsg" gives code 12 and
	 * message "msg". When the code is "0" and the message holds another tab, the part after that
	 * tab becomes the success text.
	 */
	private int checkRtnFormat(String sLine) {
		while (sLine.indexOf(STR_LEOF) == 0)
			sLine = sLine.substring(sLine.indexOf(STR_LEOF) + 1, sLine.length()); // strip the beginning "\n" if any
		while (sLine.indexOf(STR_TAB) == 0)
			sLine = sLine.substring(sLine.indexOf(STR_TAB) + 1, sLine.length()); // strip the beginning "\t" if any

		// indexOf must be greater than 0, not just present, so a reply with an empty code field is
		// reported as an invalid format.
		if (sLine.length() > 0 && sLine.indexOf(STR_TAB) > 0) {
			String sCode = sLine.substring(0, sLine.indexOf(STR_TAB));
			try {
				giCode = Integer.parseInt(sCode);
				gsMessage = sLine.substring(sLine.indexOf(STR_TAB) + 1, sLine.length());
				gsSuccessMsg = "";	// reset success msg
				if( sCode.equals( "0" ) && gsMessage.indexOf(STR_TAB)>=0 ) {	// success msg found
					gsSuccessMsg = gsMessage.substring(gsMessage.indexOf(STR_TAB)+1, gsMessage.length());
					gsMessage = gsMessage.substring(0, gsMessage.indexOf(STR_TAB));	
				}
			} catch (NumberFormatException e) {
				// Keeps the parse exception text while marking the reply as an invalid format.
				setErrorMsg(RAF_RTN_INVALID_FORMAT, sLine, e.toString());
			}
		} else {
			setErrorMsg(RAF_RTN_INVALID_FORMAT, sLine);
		}
		return giCode;
	}

	//============================================
	// Servlet communication
	//============================================
	protected void postServlet(String msg) {
		postServlet( msg, null );
	}
	
	/**
	 * strenc selects the charset for decoding the reply through CGStubUtils.getEncoding. The
	 * request itself is always written in UTF-8. Every outcome, including failures, is reported
	 * only through giCode, gsMessage, gsSuccessMsg and gsExceptionMsg.
	 */
	protected void postServlet(String msg, String strenc) {
		// The reset must come before connecting, because getURLConnection may record a connect
		// error that the caller must still see.
		clearParamaterValue();

		String sLine = "";
		try {

			URLConnection con = getURLConnection();
			// Returning here leaves the connect error that getURLConnection already recorded.
			if (con == null) return;	// no server connected: getURLConnection set RAF_RTN_CONNECT_RA_ERROR
			PrintWriter out = new PrintWriter(new OutputStreamWriter(con.getOutputStream(), CODEPAGE_UTF8));
			out.write(msg);
			out.close();

			ByteArrayOutputStream os= new ByteArrayOutputStream();
			InputStream in = con.getInputStream();
			// Chunks are collected into a byte buffer and decoded only once the whole body is
			// read, so a multi-byte character split across two reads still decodes correctly.
			byte[] buf = new byte[40960];
			while(true) {
				int len = in.read(buf, 0, buf.length);
				if( len==-1) break;	// EOF
				if( len==0 ) continue;
				os.write(buf, 0, len);
			}
			in.close();
			byte[] rtn = os.toByteArray();
			String enc = CGStubUtils.getEncoding(strenc);
			sLine = new String(rtn, enc);
			os.close();

		} catch (IOException e) {
			setErrorMsg(RAF_RTN_CONNECT_RA_ERROR, e.getMessage(), e.toString());
			return;
		} // End try

		// Kept for setErrorMsg, which appends it to error messages.
		gsBody = sLine;
		try {
			// An empty body is reported as no data rather than passed to the parser.
			if (sLine.length() < 1) {
				setErrorMsg(RAF_RTN_NO_DATA, "");
				return;
			}

			// Get error code
			String st = sLine;
			// Strict layout is code, tab, message, tab, rest. For "0\tOK\tpayload" the code
			// becomes 0, the message "OK" and the success text "payload". For a non-zero code, the
			// rest is appended to the message after a tab instead. A reply with fewer than two
			// tabs, or a non-numeric code, throws here and falls through to checkRtnFormat.
			String sCode = st.substring(0, st.indexOf(STR_TAB));
			st = st.substring(st.indexOf(STR_TAB) + 1, st.length());
			gsMessage = st.substring(0, st.indexOf(STR_TAB));
			if( sCode.equals("0") ) {
				gsSuccessMsg = st.substring(st.indexOf(STR_TAB) + 1, st.length());
			} else {
				gsMessage += STR_TAB + st.substring(st.indexOf(STR_TAB) + 1, st.length());
			}
			giCode = Integer.parseInt(sCode);
			return;

		} catch (Exception e) {
			// The strict parse failure is kept as exception text only. For example, "0\tOK" has a
			// single tab, so the second indexOf returns -1 and substring throws; checkRtnFormat
			// then yields code 0, message "OK" and empty success text.
			gsExceptionMsg = e.getMessage();
		}

		checkRtnFormat(sLine);
	}


	/**
	 * @return Returns the gsPostMsg.
	 */
	public String RA2_GetPostMsg() {
		return gsPostMsg;
	}
	
	
	//============================================
	// KMS functions
	//============================================
	
	public String KMS_GetSuccessMsg() {
		if( gsSuccessMsg==null ) gsSuccessMsg = "NULL";
		return gsSuccessMsg;
	}
	
	public String KMS_GetErrorMsg() {
		if( gsMessage==null ) gsMessage = "NULL";
		return gsMessage;
	}

	public int KMS_GetErrorCode() {
		return giCode;
	}

	public String KMS_GetExceptionMsg() {
		if( gsExceptionMsg==null ) gsExceptionMsg = "";
		return gsExceptionMsg;
	}
	
	public String KMS_GetVersion() {
		return strVersion;
	}

	public String KMS_GetServerADDR() {
		return gsSS_ADDR;
	}
	
	/**
	 * Sends the data as Base64 with base64=1. On success the returned cipher text is kept for
	 * KMS_GetCipher. Without a prior successful OpenHSM, nothing is posted and
	 * SS_RTN_ILLEGALE_ARGUMENT is returned.
	 */
	public int KMS_X509CertEncrypt(String sCert, byte[] bData, int iRtnCipherType, int iFlags) {

		if (gsUserKey1 == null || gsUserKey1.length() == 0) {
			giCode = SS_RTN_ILLEGALE_ARGUMENT;
			gsMessage = "No open HSM, please call OpenHSM api";
			return giCode;
		}
   
		gsPostMsg = "operation=rsaencrypt&base64=1";
		gsPostMsg += CGStubUtils.checkURLValue("key1", gsUserKey1);
		gsPostMsg += CGStubUtils.checkURLValue("cert", sCert);
		gsPostMsg += CGStubUtils.checkURLValue("rtnciphertype", iRtnCipherType);
		gsPostMsg += CGStubUtils.checkURLValue("flag", iFlags);
		gsPostMsg += CGStubUtils.checkURLValue("data", bData);
		postServlet(gsPostMsg);

		if (giCode == RAF_SUCCESS)
			gsSS_Cipher = gsSuccessMsg;

		return giCode;
	}	
	
	/**
	 * String variant of the previous method. It sends base64=0 and passes the caller's encoding
	 * name to the server instead of Base64-encoding locally.
	 */
	public int KMS_X509CertEncrypt(String sCert, String sData, String encoding, int iRtnCipherType, int iFlags) {

		if (gsUserKey1 == null || gsUserKey1.length() == 0) {
			giCode = SS_RTN_ILLEGALE_ARGUMENT;
			gsMessage = "No open HSM, please call OpenHSM api";
			return giCode;
		}
   
		gsPostMsg = "operation=rsaencrypt&base64=0";
		gsPostMsg += CGStubUtils.checkURLValue("key1", gsUserKey1);
		gsPostMsg += CGStubUtils.checkURLValue("cert", sCert);
		gsPostMsg += CGStubUtils.checkURLValue("rtnciphertype", iRtnCipherType);
		gsPostMsg += CGStubUtils.checkURLValue("flag", iFlags);
		gsPostMsg += CGStubUtils.checkURLValue("data", sData);
		gsPostMsg += CGStubUtils.checkURLValue("encoding", encoding);
		postServlet(gsPostMsg);

		if (giCode == RAF_SUCCESS)
			gsSS_Cipher = gsSuccessMsg;

		return giCode;
	}	
	
	/**
	 * The success payload is Base64-decoded into gbDecryptedDataBin, which KMS_GetDecryptedDataBin
	 * returns. On failure that field stays null because postServlet cleared it.
	 */
	public int KMS_RSAKeyDecrypt2Byte(String sKeysetName, String sCipher, int iRtnCipherType, int iFlags) {

		if (gsUserKey1 == null || gsUserKey1.length() == 0) {
			giCode = SS_RTN_ILLEGALE_ARGUMENT;
			gsMessage = "No open HSM, please call OpenHSM api";
			return giCode;
		}
   
		gsPostMsg = "operation=rsadecrypt&base64=1";
		gsPostMsg += CGStubUtils.checkURLValue("key1", gsUserKey1);
		gsPostMsg += CGStubUtils.checkURLValue("keyset", sKeysetName);
		gsPostMsg += CGStubUtils.checkURLValue("flag", iFlags);
		gsPostMsg += CGStubUtils.checkURLValue("rtnciphertype", iRtnCipherType);
		gsPostMsg += CGStubUtils.checkURLValue("cipher", sCipher);
		postServlet(gsPostMsg);	

		if (giCode == RAF_SUCCESS)
			gbDecryptedDataBin = CGStubUtils.base64_decode(gsSuccessMsg);

		return giCode;
	}	

	public int KMS_SymEncrypt(String sKeyName, byte[] bICV, byte[] bData, int algo, 
			String APNAME, String sLogMsg) {
		return KMS_SymEncrypt(sKeyName, bICV, bData, algo, APNAME, sLogMsg, null);
	}
	
	/**
	 * On success the cipher text is stored as returned, without decoding, for KMS_GetSymCipher.
	 * The six-argument overload passes null for sRefId.
	 */
	public int KMS_SymEncrypt(String sKeyName, byte[] bICV, byte[] bData, int algo, 
			String APNAME, String sLogMsg, String sRefId) {

		if (gsUserKey1 == null || gsUserKey1.length() == 0) {
			giCode = SS_RTN_ILLEGALE_ARGUMENT;
			gsMessage = "No open HSM, please call OpenHSM api";
			return giCode;
		}
   
		gsPostMsg = "operation=symencrypt&base64=1";
		gsPostMsg += CGStubUtils.checkURLValue("key1", gsUserKey1);
		gsPostMsg += CGStubUtils.checkURLValue("keyname", sKeyName);
		gsPostMsg += CGStubUtils.checkURLValue("icv", bICV);
		gsPostMsg += CGStubUtils.checkURLValue("data", bData);
		gsPostMsg += CGStubUtils.checkURLValue("flag", algo);
		gsPostMsg += CGStubUtils.checkURLValue("apname", APNAME);
		gsPostMsg += CGStubUtils.checkURLValue("logmsg", sLogMsg);
		gsPostMsg += CGStubUtils.checkURLValue("refid", sRefId);
		postServlet(gsPostMsg);

		if (giCode == RAF_SUCCESS)
			gsSS_SymCipher = gsSuccessMsg;

		return giCode;
	}	
	
	public int KMS_SymDecrypt(String sKeyName, byte[] bICV, String sEncryptedData, int algo, 
			String APNAME, String sLogMsg) {
		return KMS_SymDecrypt(sKeyName, bICV, sEncryptedData, algo, APNAME, sLogMsg, null);
	}
	
	/**
	 * On success the payload is Base64-decoded into gbytesSS_P11DecryptedData, which
	 * KMS_GetDecryptedData returns. This field is separate from the RSA result field.
	 */
	public int KMS_SymDecrypt(String sKeyName, byte[] bICV, String sEncryptedData, int algo,
			String APNAME, String sLogMsg, String sRefId) {

		if (gsUserKey1 == null || gsUserKey1.length() == 0) {
			giCode = SS_RTN_ILLEGALE_ARGUMENT;
			gsMessage = "No open HSM, please call OpenHSM api";
			return giCode;
		}
   
		// Unlike the encrypt operations, this request carries no base64 field.
		gsPostMsg = "operation=symdecrypt";
		gsPostMsg += CGStubUtils.checkURLValue("key1", gsUserKey1);
		gsPostMsg += CGStubUtils.checkURLValue("keyname", sKeyName);
		gsPostMsg += CGStubUtils.checkURLValue("icv", bICV);
		gsPostMsg += CGStubUtils.checkURLValue("cipher", sEncryptedData);
		gsPostMsg += CGStubUtils.checkURLValue("flag", algo);
		gsPostMsg += CGStubUtils.checkURLValue("apname", APNAME);
		gsPostMsg += CGStubUtils.checkURLValue("logmsg", sLogMsg);
		gsPostMsg += CGStubUtils.checkURLValue("refid", sRefId);

		postServlet(gsPostMsg);		

		if (giCode == RAF_SUCCESS)
			gbytesSS_P11DecryptedData = CGStubUtils.base64_decode(gsSuccessMsg);

		return giCode;
	}	

	/**
	 * @return Returns the gbDecryptedDataBin.
	 */
	public byte[] KMS_GetDecryptedDataBin() {
		return gbDecryptedDataBin;
	}
	/**
	 * @return Returns the gsSS_SymCipher.
	 */
	public String KMS_GetSymCipher() {
		return gsSS_SymCipher;
	}
	/**
	 * @return Returns the gbytesSS_P11DecryptedData.
	 */
	public byte[] KMS_GetDecryptedData() {
		return gbytesSS_P11DecryptedData;
	}
	/**
	 * @return Returns the gsSS_Cipher.
	 */
	public String KMS_GetCipher() {
		return gsSS_Cipher;
	}

	
	/**
	 * Registers a servlet URL with the server list, creating it if needed.
	 */
	public void addURL(String sType, String sServletURL) throws MalformedURLException {
		// The server list is created on first use. From then on every request goes through it
		// rather than through gsSS_ADDR.
		if( baf==null ) baf = new BAFServer(); 
		baf.addURL(sType, sServletURL);
	}
	
	//============================================
	// KMS login & logout functions
	//============================================
	// Open HSM, Establish KMS connection
    public int OpenHSM(String addr, int port ) {

		// Check input
		if( addr==null || addr.length()==0 ) {
			giCode = SS_RTN_ILLEGALE_ARGUMENT;
			gsMessage = "Addr is empty";
			return giCode;
		}
		
   		if( gsSS_ADDR==null || gsSS_ADDR.length()==0 ) {
   			gsSS_ADDR = "https://"+addr+":"+port+"/KMSServlet/KMS";
   		}

   		// Send login request to KMS and get session key 
		gsPostMsg = "operation=login";
		// This login variant sends no account or password, only autologin=1. On success the whole
		// success text becomes gsUserKey1.
		gsPostMsg += CGStubUtils.checkURLValue("autologin", 1);
		postServlet(gsPostMsg);

		if( giCode==RAF_SUCCESS ) {
			gsUserKey1 = gsSuccessMsg;
		}
		
		return giCode;
	}

	/**
	 * The pwd parameter hides the pwd field, so logging in does not change KMS_E2EgetPwd. On
	 * success, gsUserKey1 is the success text cut at its first newline.
	 */
	public int OpenHSM(String addr, int port, String acct, String pwd) {
		// Check input
		if( addr==null || addr.length()==0 ) {
			giCode = SS_RTN_ILLEGALE_ARGUMENT;
			gsMessage = "Addr is empty";
			return giCode;
		}

		// Assign SS URL
		if( gsSS_ADDR==null || gsSS_ADDR.length()==0 ) {
			gsSS_ADDR = "https://"+addr+":"+port+"/KMSServlet/KMS";
		} // self configure

		// Construct request message
		gsPostMsg = "operation=login";
		gsPostMsg += CGStubUtils.checkURLValue("account", acct);
		gsPostMsg += CGStubUtils.checkURLValue("pass", pwd);
		gsPostMsg += CGStubUtils.checkURLValue("logmsg", "KMS");
		postServlet(gsPostMsg, null);

		if ( giCode==RAF_SUCCESS ) {
			gsUserKey1 = gsSuccessMsg;
			// For example, a success text "abc\nxyz" stores "abc" as the session value.
			if( gsUserKey1.indexOf("\n")>=0 ) {
				gsUserKey1 = gsUserKey1.substring(0, gsUserKey1.indexOf("\n"));
			}
		}

		return giCode;
	}
	
	public String KMS_GetKey1() {
		return gsUserKey1;
	}

	/**
	 * Sends no request and always returns success. It only clears the address, so the next OpenHSM
	 * rebuilds the URL from its own host and port. gsUserKey1 is not cleared, so operations that
	 * check it still pass.
	 */
	public int CloseHSM() {
		gsSS_ADDR = null;
		return SS_RTN_SUCCESS;
	}

    /**
     * Like the other checked operations, this refuses to post without a session value. The reply
     * payload is not stored; only the code and message getters reflect the outcome.
     */
    public int TranslateKey(String caCDKeyId, String caKeyID, String ucaKey, String ucaKCV) {
    	final String strOperation = "tnb_translatekey";
   		if( gsUserKey1==null || gsUserKey1.length()==0 ) {
   			giCode = SS_RTN_ILLEGALE_ARGUMENT;
			gsMessage = "No open HSM, please call OpenHSM api";
   			return giCode;
   		}
   
		gsPostMsg = "operation="+strOperation;
		gsPostMsg += CGStubUtils.checkURLValue("key1", gsUserKey1);
		gsPostMsg += CGStubUtils.checkURLValue("cacddkeyid", caCDKeyId);
		gsPostMsg += CGStubUtils.checkURLValue("cakeyid", caKeyID);
		gsPostMsg += CGStubUtils.checkURLValue("ucakey", ucaKey);
		gsPostMsg += CGStubUtils.checkURLValue("ucakcv", ucaKCV);
		postServlet(gsPostMsg);
		
		return giCode;
    }

    /**
     * On success the payload is kept in MAC. GenerateMAC2 writes the same field, so getMAC returns
     * whichever succeeded last.
     */
    public int GenerateMAC(String caKeyID, String ucaData, int iLen, int ebc) {
        final String strOperation = "tnb_generatemac";
        
   		if( gsUserKey1==null || gsUserKey1.length()==0 ) {
   			giCode = SS_RTN_ILLEGALE_ARGUMENT;
			gsMessage = "No open HSM, please call OpenHSM api";
   			return giCode;
   		}
        
		gsPostMsg = "operation="+strOperation;
		gsPostMsg += CGStubUtils.checkURLValue("key1", gsUserKey1);
		gsPostMsg += CGStubUtils.checkURLValue("cakeyid", caKeyID);
		gsPostMsg += CGStubUtils.checkURLValue("ucadata", ucaData);	
		gsPostMsg += CGStubUtils.checkURLValue("len", iLen);
		gsPostMsg += CGStubUtils.checkURLValue("ebc", ebc);
		
		postServlet(gsPostMsg);
		
		if (giCode==RAF_SUCCESS) 
			MAC = gsSuccessMsg;
		
		return giCode;
    }
    	
    /**
     * asc and hex variants differ only in the operation name and both store into EPIN, so getEPIN
     * returns the later successful one.
     */
    public int asc_GenerateEPIN(String caKeyID, String ucaCPIN, int ebc) {
		final String strOperation = "tnb_asc_generateepin";
        
   		if( gsUserKey1==null || gsUserKey1.length()==0 ) {
   			giCode = SS_RTN_ILLEGALE_ARGUMENT;
			gsMessage = "No open HSM, please call OpenHSM api";
   			return giCode;
   		}
        
		gsPostMsg = "operation="+strOperation;
		gsPostMsg += CGStubUtils.checkURLValue("key1", gsUserKey1);
		gsPostMsg += CGStubUtils.checkURLValue("cakeyid", caKeyID);
		gsPostMsg += CGStubUtils.checkURLValue("ucacpin", ucaCPIN);	
		gsPostMsg += CGStubUtils.checkURLValue("ebc", ebc);
		
		postServlet(gsPostMsg);
		
		if (giCode==RAF_SUCCESS) 
			EPIN = gsSuccessMsg;
		
		return giCode;
	}
    
    public int hex_GenerateEPIN(String caKeyID, String ucaCPIN, int ebc) {
        final String strOperation = "tnb_hex_generateepin";
		
		if( gsUserKey1==null || gsUserKey1.length()==0 ) {
			giCode = SS_RTN_ILLEGALE_ARGUMENT;
			gsMessage = "No open HSM, please call OpenHSM api";
			return giCode;
		}
		
		gsPostMsg = "operation="+strOperation;
		gsPostMsg += CGStubUtils.checkURLValue("key1", gsUserKey1);
		gsPostMsg += CGStubUtils.checkURLValue("cakeyid", caKeyID);
		gsPostMsg += CGStubUtils.checkURLValue("ucacpin", ucaCPIN);	
		gsPostMsg += CGStubUtils.checkURLValue("ebc", ebc);
		
		postServlet(gsPostMsg);
		
		if (giCode==RAF_SUCCESS) 
			EPIN = gsSuccessMsg;
		
		return giCode;
	}
    
    public String getMAC() {
    	return MAC;
    } 
    
    public String getEPIN() {
    	return EPIN;
    }
	
    /**
     * Posts without the session check used elsewhere; key1 is whatever gsUserKey1 holds at the
     * time. On success the payload is stored as KCV.
     */
    public int KMS_GenATMKey(String macData, String atmKeyId, String wkKeyId) {
		final String strOperation = "tnb_genatmkey";
        
		gsPostMsg = "operation="+strOperation;
		gsPostMsg += CGStubUtils.checkURLValue("key1", gsUserKey1);
		gsPostMsg += CGStubUtils.checkURLValue("macdata", macData);
		gsPostMsg += CGStubUtils.checkURLValue("atmkeyid", atmKeyId);
		gsPostMsg += CGStubUtils.checkURLValue("wkkeyid", wkKeyId);
		
		postServlet(gsPostMsg);
		
		if (giCode==RAF_SUCCESS)
			KCV = gsSuccessMsg;
		
		return giCode;
    }
    
    public String getKCV() {
    	return KCV;
    }
    
    /**
     * On success the payload goes into gsSS_Cipher, the same field used by KMS_X509CertEncrypt and
     * KMS_TranslatePIN, so KMS_GetCipher returns the last of these to succeed.
     */
    public int KMS_GenTDESKey(String atmKeyId, String wkKeyId) {
		final String strOperation = "tnb_gentdeskey";
        
		gsPostMsg = "operation="+strOperation;
		gsPostMsg += CGStubUtils.checkURLValue("key1", gsUserKey1);
		gsPostMsg += CGStubUtils.checkURLValue("atmkeyid", atmKeyId);
		gsPostMsg += CGStubUtils.checkURLValue("wkkeyid", wkKeyId);
		
		postServlet(gsPostMsg);
		
		if (giCode==RAF_SUCCESS) 
			gsSS_Cipher = gsSuccessMsg;
		
		return giCode;
    }
    
    public int KMS_TranslatePIN(String wkKeyId, String t400KeyId, String ipinBlock) {
		final String strOperation = "tnb_translatepin";
        
		gsPostMsg = "operation="+strOperation;
		gsPostMsg += CGStubUtils.checkURLValue("key1", gsUserKey1);
		gsPostMsg += CGStubUtils.checkURLValue("t400keyid", t400KeyId);
		gsPostMsg += CGStubUtils.checkURLValue("ipinblock", ipinBlock);
		gsPostMsg += CGStubUtils.checkURLValue("wkkeyid", wkKeyId);
		
		postServlet(gsPostMsg);
		
		if (giCode==RAF_SUCCESS) 
			gsSS_Cipher = gsSuccessMsg;
		
		return giCode;
    }
    
    /**
     * Same result handling as GenerateMAC, with mode and iv added to the request. It does not
     * check gsUserKey1 before posting.
     */
    public int GenerateMAC2(String caKeyId, String ucaData, int iLen, int ebc, String mode, String iv) {
        final String strOperation = "tnb_generatemac2";

        gsPostMsg = "operation="+strOperation;
		gsPostMsg += CGStubUtils.checkURLValue("key1", gsUserKey1);
		gsPostMsg += CGStubUtils.checkURLValue("cakeyid", caKeyId);
		gsPostMsg += CGStubUtils.checkURLValue("ucadata", ucaData);	
		gsPostMsg += CGStubUtils.checkURLValue("len", iLen);
		gsPostMsg += CGStubUtils.checkURLValue("ebc", ebc);
		gsPostMsg += CGStubUtils.checkURLValue("mode", mode);	
		gsPostMsg += CGStubUtils.checkURLValue("iv", iv);
		
		postServlet(gsPostMsg, null);
		
		if (giCode==RAF_SUCCESS) 
			MAC = gsSuccessMsg;
		
		return giCode;
		
    }
   
    /**
     * The session value comes from the sKey1 argument rather than gsUserKey1, so this can run on
     * an instance that never called OpenHSM. On success the payload is stored in pwd.
     */
    public int KMS_E2ESymDecrypt(String sKey1, String sRSApasswordAndRnd, String sRSAKeyName,
    						   String sCDKName, int isBase64, String sAPName, String sLogMsg) {
    	
    	final String strOperation = "e2esymdecrypt";
        
		gsPostMsg = "operation="+strOperation;
		gsPostMsg += CGStubUtils.checkURLValue("key1", sKey1);
		gsPostMsg += CGStubUtils.checkURLValue("rsakeyname", sRSAKeyName);
		gsPostMsg += CGStubUtils.checkURLValue("cdkname", sCDKName);	
		gsPostMsg += CGStubUtils.checkURLValue("rsapassandrnd", sRSApasswordAndRnd);
		gsPostMsg += CGStubUtils.checkURLValue("base64", isBase64);	
		gsPostMsg += CGStubUtils.checkURLValue("apname", sAPName);	
		gsPostMsg += CGStubUtils.checkURLValue("logmsg", sLogMsg);	
		
		postServlet(gsPostMsg, null);
		
		if (giCode==RAF_SUCCESS) 
			pwd = gsSuccessMsg;
		
		return giCode;
    }
     
    /**
     * Same as KMS_E2ESymDecrypt but without the cdkname field. It writes the same pwd result.
     */
    public int KMS_E2ESymDecryptData(String sKey1, String sRSApasswordAndRnd, String sRSAKeyName,
    		   						 int isBase64, String sAPName, String sLogMsg) {
    		
    	final String strOperation = "e2esymdecryptdata";
    	
		gsPostMsg = "operation="+strOperation;
		gsPostMsg += CGStubUtils.checkURLValue("key1", sKey1);
		gsPostMsg += CGStubUtils.checkURLValue("rsakeyname", sRSAKeyName);
		gsPostMsg += CGStubUtils.checkURLValue("rsapassandrnd", sRSApasswordAndRnd);
		gsPostMsg += CGStubUtils.checkURLValue("base64", isBase64);	
		gsPostMsg += CGStubUtils.checkURLValue("apname", sAPName);	
		gsPostMsg += CGStubUtils.checkURLValue("logmsg", sLogMsg);	
		
		postServlet(gsPostMsg, null);
		
		if (giCode==RAF_SUCCESS) 
			pwd = gsSuccessMsg;
		
		return giCode;
    }   
    
    /**
     * Key length, extractable, addtodb and rtn_pubkey are fixed in the request; only the name and
     * flag vary. On success the returned public key text is stored in pubKey.
     */
    public int KMS_E2EGenerateRSAKey(String sKey1, String sRSAKeyName, String sAPName, String sLogMsg, int iFlag) {
    	
    	final String strOperation = "generatersakey";
    	
    	gsPostMsg = "operation="+strOperation;
		gsPostMsg += CGStubUtils.checkURLValue("key1", sKey1);
		gsPostMsg += CGStubUtils.checkURLValue("keyname", sRSAKeyName);	
		gsPostMsg += CGStubUtils.checkURLValue("keylen", 2048);
		gsPostMsg += CGStubUtils.checkURLValue("extractable", 1);
		gsPostMsg += CGStubUtils.checkURLValue("addtodb", 1);
		gsPostMsg += CGStubUtils.checkURLValue("rtn_pubkey", 1);
		gsPostMsg += CGStubUtils.checkURLValue("flag", iFlag);
		
		postServlet(gsPostMsg, null);
		
		if (giCode==RAF_SUCCESS) 
			pubKey = gsSuccessMsg;
		
		return giCode;   	
    }
    
    /**
     * Also writes pubKey, so a later successful lookup replaces a key returned by
     * KMS_E2EGenerateRSAKey.
     */
    public int KMS_E2EGetPublicKey(String sKey1, String sRSAKeyName, int iFlag) {
    	
    	final String strOperation = "getpublickey";
    	
    	gsPostMsg = "operation="+strOperation;
		gsPostMsg += CGStubUtils.checkURLValue("key1", sKey1);
		gsPostMsg += CGStubUtils.checkURLValue("rsakeyname", sRSAKeyName);	
		gsPostMsg += CGStubUtils.checkURLValue("flag", iFlag);
		
		postServlet(gsPostMsg, null);
		
		if (giCode==RAF_SUCCESS) 
			pubKey = gsSuccessMsg;
		
		return giCode; 	
    }
    
    public String KMS_E2EgetPwd() {
    	return pwd;
    }
    
    public String KMS_E2EgetPublicKeyHex() {
    	return pubKey;
    }
      
    /**
     * Treats pubKey as a hex string, decodes it to bytes and re-encodes those bytes as Base64. For
     * example, "0A0B" becomes the bytes 0x0A 0x0B and then "Cgs=". It returns null before any key
     * is stored, and throws DecoderException if pubKey is not valid hex.
     */
    public String KMS_E2EgetPublicKeyBase64() throws DecoderException {
    	
    	if( pubKey==null ) return null;
    	return Base64Utils.encode(HexUtils.decodeHexString(pubKey));
    }
}
