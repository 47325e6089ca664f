package com.fenmedor.ss.stub;

/*
 * KMS constant Class
 */
public class KMSConstant {
	/**
	 * Each string is a JCE transformation name in the form algorithm/mode/padding, passed as is to
	 * Cipher.getInstance. For AES, PKCS5Padding and PKCS7Padding give the same padding.
	 */
	public final static String CIPHER_AES_CBC_PKCS5Padding = "AES/CBC/PKCS5Padding";
	/**
	 * The default JDK providers register only the PKCS5Padding name, so this transformation
	 * resolves only with a provider that registers PKCS7Padding.
	 */
	public final static String CIPHER_AES_CBC_PKCS7Padding = "AES/CBC/PKCS7Padding";
	public final static String CIPHER_DES_CBC_PKCS5Padding = "DES/CBC/PKCS5Padding";
	public final static String CIPHER_DESEDE_CBC_PKCS5Padding = "DESede/CBC/PKCS5Padding";

	/**
	 * Card states are discrete codes, not bits, so compare them with equality and never OR them
	 * together.
	 */
	public final static int CARD_STATE_ISSUE = 3;
	public final static int CARD_STATE_DELETE = 4;
	public final static int CARD_STATE_DISABLE = 5;
	public final static int CARD_STATE_LOSS = 7;
	
	/***************************
	 * consts used by StubMsg
	 * ************************/
	public static int FSSS_CERTTYPE_KEYPAIR = 0;
	/**
	 * Not final, so this is not a compile-time constant and cannot be a switch case label. Any
	 * code can also reassign it at runtime.
	 */
	public static int FSSS_CERTTYPE_CA = 1;
	public static int FSSS_CERTTYPE_PARTNER = 2;
	/**
	 * These flags share one int with other flag groups, and some bits have more than one meaning.
	 * 0x200 is also FSSS_FLAG_ASCII2EBCDIC and FSSS_FLAG_CIPHERMODE_PKCS7, 0x2000 is also
	 * FSSS_FLAG_CHECKDB, and 0x4000 is also FSSS_FLAG_CHECKOCSP_ALWAYS. A flag word can therefore
	 * only be read in the context of the call that takes it.
	 */
	public static final int FS_FLAG_CERT_NOATTACH  =  0x00000100;			// Don't attach certs to S/MIME message
    public static final int FS_FLAG_CERT_ATTACHALL =  0x00000200;			// Attach all certs of certificate chain to S/MIME message
	/**
	 * The verify levels 0 to 3 are ordinal values, not bits. They fit in the low two bits, below
	 * every other flag here, so one level can be ORed with the higher flags. For example,
	 * FS_FLAG_VERIFY_CRL | FS_FLAG_BASE64_DECODE = 0x2002.
	 */
	public static final int FS_FLAG_VERIFY_CONTENT_ONLY = 0;				// Verify signer immediately in VerifyMsg method. Checking certs is not handled.
	public static final int FS_FLAG_VERIFY_CERTCHAIN = 1;					// Verify signer and its validation in VerifyMsg method
	public static final int FS_FLAG_VERIFY_CRL = 2;							// Verify signer and its validation and its revocation status with CRL in VerifyMsg method
	public static final int FS_FLAG_VERIFY_FULL = 3;						// Verify signer and its validation and its revocation status with any online method.
	public static final int FS_FLAG_BASE64_ENCODE = 0x1000;				// base64 encode the output message
	public static final int FS_FLAG_BASE64_DECODE = 0x2000;				// detachMsg is encoded with base64
	public static final int FS_FLAG_DETACHMSG  =  0x00004000;				// Make a detached message
	
	public static final int FSSS_FLAG_CHECKDB  =  0x00002000;				// Use database to verify
	public static final int FSSS_FLAG_CHECKOCSP_ALWAYS  =  0x00004000;		// Always use OCSP to verify
	public static final int FSSS_FLAG_CHECKOCSP  =  0x00008000;			// Use OCSP to verify only certificate without database record
	/**
	 * Same bit as FS_FLAG_CERT_ATTACHALL and FSSS_FLAG_CIPHERMODE_PKCS7. The two EBCDIC directions
	 * are separate bits, so setting both is expressible.
	 */
	public static final int FSSS_FLAG_ASCII2EBCDIC  =  0x00000200;			// input is ASCII, dest is EBCDIC
	public static final int FSSS_FLAG_EBCDIC2ASCII  =  0x00000400;			// input is EBCDIC, dest is ASCII
	public static final int FSSS_FLAG_CHEC_PARTNERCERT = 0x00001000;

	/**
	 * This bit and the next sit above every other flag in this section, so they do not collide
	 * with them.
	 */
	public static final int FS_FLAG_DOHASH = 0x00010000;					// To calculate hash value
	public static final int FS_FLAG_NOHASHOI =  0x00020000;
	
	/**
	 * Plain selector values, not bits.
	 */
	public static final int FS_FLAG_PBKDF1  = 1;
	public static final int FS_FLAG_PBKDF2  = 2;

	/**
	 * Algorithm selectors are plain values. RC4 = 4 equals FS_PAD_NOPAD, so an algorithm must not
	 * be ORed into a padding or mode word.
	 */
	public static final int FS_ALGOR_DES = 1;								// Single DES
	public static final int FS_ALGOR_3DES = 2;								// 3DES
	public static final int FS_ALGOR_IDEA = 3;								// IDEA
	public static final int FS_ALGOR_RC4 = 4;								// RC4

	/**
	 * Hash selectors reuse 1 and 2 from the cipher selectors, so the parameter a value is passed
	 * in decides its meaning.
	 */
	public static final int FS_ALGOR_MD5 =  1;
	public static final int FS_ALGOR_SHA1 =  2;

	/**
	 * Padding (4, 8) and mode (16, 32, 64) are distinct single bits and can be combined. For
	 * example, FS_PAD_ZERO | FS_FLAG_MODE_CBC = 40.
	 */
	public static final int FS_PAD_NOPAD =  4;								//Don't pad data at the end
	public static final int FS_PAD_ZERO =  8;								//Pad zero at the end

	public static final int FS_FLAG_MODE_ECB =  16;							// using ECB mode
	public static final int FS_FLAG_MODE_CBC =  32;							// using CBC mode
	public static final int FS_FLAG_MODE_CBC_PAD =  64;						// using CBC_PAD mode

	/**
	 * These bits follow the X.509 KeyUsage bit string read as bytes. Named bit 0,
	 * digitalSignature, is the top bit of the first byte, 0x80. Bit 8, decipherOnly, falls into
	 * the next byte as 0x8000. For example, signature plus non-repudiation is 0xC0.
	 */
	public static final int FS_KU_DIGITAL_SIGNATURE = 0x80;
	public static final int FS_KU_NON_REPUDIATION   = 0x40;
	public static final int FS_KU_KEY_ENCIPHERMENT  = 0x20;
	public static final int FS_KU_DATA_ENCIPHERMENT = 0x10;
	public static final int FS_KU_KEY_AGREEMENT     = 0x08;
	public static final int FS_KU_KEY_CERT_SIGN     = 0x04;
	public static final int FS_KU_CRL_SIGN          = 0x02;
	public static final int FS_KU_ENCIPHER_ONLY     = 0x01;
	public static final int FS_KU_DECIPHER_ONLY     = 0x8000;

	/**
	 * Extended key usage bits, one per purpose, ORed together to test or request several at once.
	 */
	public static final int FS_XKU_SSL_SERVER_AUTH  = 0x01;
	public static final int FS_XKU_SSL_CLIENT_AUTH  = 0x02;
	public static final int FS_XKU_EMAIL_PROTECTION = 0x04;
	public static final int FS_XKU_CODE_SIGN        = 0x08;
	public static final int FS_XKU_MS_SGC           = 0x10;
	public static final int FS_XKU_NS_SGC           = 0x20;
	
	/**
	 * The high part encodes the family and the last hex digit encodes the mode. Hashes are 0x10x,
	 * DES is 0x21x and 3DES is 0x22x. The mode digit is 0 for ECB, 1 for CBC and 2 for CBC with
	 * padding.
	 */
	public static final int FSP11_MD5         = 0x100;
	public static final int FSP11_SHA1        = 0x101;
	public static final int FSP11_DES_ECB     = 0x210;
	public static final int FSP11_DES_CBC     = 0x211;
	public static final int FSP11_DES_CBC_PAD = 0x212;
	public static final int FSP11_DES3_ECB     = 0x220;
	public static final int FSP11_DES3_CBC     = 0x221;
	public static final int FSP11_DES3_CBC_PAD = 0x222;
	
	/*For KMS */
	public static final int FSECK_INTERNALFLAG_MSGSIG        = 0x000000A0;
	/**
	 * Lowercase hex digits, as in 0xAa, have the same value as uppercase. The codes run A0 to AF
	 * and then B0 to B8, with B4 and B5 listed out of order, and each value is used once.
	 */
	public static final int FSECK_INTERNALFLAG_TrnsfSig      = 0x000000A1;
	public static final int FSECK_INTERNALFLAG_DepSig        = 0x000000A2;
	public static final int FSECK_INTERNALFLAG_TrnBckSig     = 0x000000A3;
	public static final int FSECK_INTERNALFLAG_CnclSig       = 0x000000A4;
	public static final int FSECK_INTERNALFLAG_WdlBkSig      = 0x000000A5;
	public static final int FSECK_INTERNALFLAG_DiscntSig     = 0x000000A6;
	public static final int FSECK_INTERNALFLAG_CnclDiscntSig = 0x000000A7;
	public static final int FSECK_INTERNALFLAG_PayingBkSig   = 0x000000A8;
	public static final int FSECK_INTERNALFLAG_AcptBkSig     = 0x000000A9;
	public static final int FSECK_INTERNALFLAG_VisaBkSig     = 0x000000Aa;
	public static final int FSECK_INTERNALFLAG_GrntBkSig     = 0x000000Ab;
	public static final int FSECK_INTERNALFLAG_FIRSTDrwrSig  = 0x000000Ac;
	public static final int FSECK_INTERNALFLAG_CODrwrSig     = 0x000000Ad;
	public static final int FSECK_INTERNALFLAG_COUNTERDrwrSig= 0x000000Ae;
	public static final int FSECK_INTERNALFLAG_OTHERSIG      = 0x000000Af;
	public static final int FSECK_INTERNALFLAG_DrwrSig       = 0x000000B4;
	public static final int FSECK_INTERNALFLAG_AllDrwrSig    = 0x000000B5;
	public static final int FSECK_INTERNALFLAG_RqBkSig       = 0x000000B0;
	public static final int FSECK_INTERNALFLAG_RsBkSig       = 0x000000B1;
	public static final int FSECK_INTERNALFLAG_RqTCHSig      = 0x000000B2;
	public static final int FSECK_INTERNALFLAG_RsTCHSig      = 0x000000B3;
	public static final int FSECK_INTERNALFLAG_PrevEndrsSig  = 0x000000B6;
	public static final int FSECK_INTERNALFLAG_RtnBkDSgn     = 0x000000B7;
	public static final int FSECK_INTERNALFLAG_RtnTCHDSgn    = 0x000000B8;

	/**
	 * Requests use 0x01 to 0x09 and responses start at 0x10, which is sixteen, not ten.
	 * ECheckNtcRs (0x08) is a response kept in the request range.
	 */
	public static final int FSECK_MSG_DepECheckRq       = 0x00000001;
	public static final int FSECK_MSG_ECheckEndrsRq1    = 0x00000002;
	public static final int FSECK_MSG_ECheckEndrsRq2    = 0x00000003;
	public static final int FSECK_MSG_ECheckTxRq        = 0x00000004;
	public static final int FSECK_MSG_ECheckSvcRq       = 0x00000005;
	public static final int FSECK_MSG_ECheckInqRq1      = 0x00000006;
	public static final int FSECK_MSG_ECheckInqRq2      = 0x00000007;
	public static final int FSECK_MSG_ECheckNtcRs       = 0x00000008;
	public static final int FSECK_MSG_ECheckNtcRq       = 0x00000009;
	public static final int FSECK_MSG_DepECheckRs       = 0x00000010;
	public static final int FSECK_MSG_ECheckEndrsRs1    = 0x00000011;
	public static final int FSECK_MSG_ECheckEndrsRs2    = 0x00000012;
	public static final int FSECK_MSG_ECheckTxRs        = 0x00000013;
	public static final int FSECK_MSG_ECheckSvcRs       = 0x00000014;
	public static final int FSECK_MSG_ECheckInqRs1      = 0x00000015;
	public static final int FSECK_MSG_ECheckInqRs2      = 0x00000016;

	/**
	 * Sign types are ordinal values, not bits.
	 */
	public static final int FSECK_SIGNTYPE_FIRSTSIGN   = 0;
	public static final int FSECK_SIGNTYPE_COSIGN       = 1;
	public static final int FSECK_SIGNTYPE_COUNTERSIGN  = 2;

	/**
	 * Same bits as FSSS_FLAG_ASCII2EBCDIC and FSSS_FLAG_EBCDIC2ASCII.
	 */
	public static final int FSSS_FLAG_CIPHERMODE_PKCS7     = 0x00000200;
	public static final int FSSS_FLAG_CIPHERMODE_BINHEX    = 0x00000400;

	/*** KMS Keypair generating ****/
	public static final int KEYPAIR_MODE_P11_DES    = 0x1E;
	/**
	 * Mode selectors, not bits; each value picks exactly one key type.
	 */
	public static final int KEYPAIR_MODE_P11_3DES   = 0x1F;
	public static final int KEYPAIR_MODE_P11_AES256 = 0x21;


	/*******************************
	 * consts used by EStubMsg
	 * ******************************/

	public static int SS_CERTTYPE_KEYPAIR = 0;
	/**
	 * Not final, like the FSSS_CERTTYPE values. It cannot be a case label and can be reassigned.
	 */
	public static int SS_CERTTYPE_CA = 1;
	public static int SS_CERTTYPE_PARTNER = 2;

	/**
	 * This block repeats the FSSS and FS values under shorter names with identical numbers, so a
	 * value from either set can be passed where the other is expected. Changing one side alone
	 * makes the two sets disagree.
	 */
	public static final int FLAG_CERT_NOATTACH  =  0x00000100;			// Don't attach certs to S/MIME message
    public static final int FLAG_CERT_ATTACHALL =  0x00000200;			// Attach all certs of certificate chain to S/MIME message
	public static final int FLAG_VERIFY_CONTENT_ONLY = 0;				// Verify signer immediately in VerifyMsg method. Checking certs is not handled.
	public static final int FLAG_VERIFY_CERTCHAIN = 1;					// Verify signer and its validation in VerifyMsg method
	public static final int FLAG_VERIFY_CRL = 2;						// Verify signer and its validation and its revocation status with CRL in VerifyMsg method
	public static final int FLAG_VERIFY_FULL = 3;						// Verify signer and its validation and its revocation status with any online method.
	public static final int FLAG_BASE64_ENCODE = 0x1000;				// base64 encode the output message
	public static final int FLAG_BASE64_DECODE = 0x2000;				// detachMsg is encoded with base64
	public static final int FLAG_DETACHMSG  =  0x00004000;				// Make a detached message

	public static final int SS_FLAG_CHECKDB  =  0x00002000;				// Use database to verify
	public static final int SS_FLAG_CHECKOCSP_ALWAYS  =  0x00004000;		// Always use OCSP to verify
	public static final int SS_FLAG_CHECKOCSP  =  0x00008000;			// Use OCSP to verify only certificate without database record
	public static final int SS_FLAG_ASCII2EBCDIC  =  0x00000200;			// input is ASCII, dest is EBCDIC
	public static final int SS_FLAG_EBCDIC2ASCII  =  0x00000400;		// input is EBCDIC, dest is ASCII
	public static final int SS_FLAG_CHEC_PARTNERCERT = 0x00001000;

	public static final int FLAG_DOHASH  =  0x00010000;		// To calculate hash value
	public static final int FLAG_NOHASHOI =  0x00020000;

	public static final int FLAG_PBKDF1  =  1;
	public static final int FLAG_PBKDF2  =  2;

	public static final int ALGOR_DES = 1;			//Single DES
	public static final int ALGOR_3DES = 2;		//3DES
	public static final int ALGOR_IDEA = 3;		//IDEA
	public static final int ALGOR_RC4 = 4;			//RC4

	/**
	 * Extends the hash selectors up to SHA-512. The values 3 to 6 also occur as cipher selectors
	 * (ALGOR_IDEA, ALGOR_RC4), so they are only meaningful as a hash parameter.
	 */
	public static final int ALGOR_MD5 =  1;
	public static final int ALGOR_SHA1 =  2;
	public static final int ALGOR_SHA224  = 3;
	public static final int ALGOR_SHA256 =  4;
	public static final int ALGOR_SHA384  = 5;
	public static final int ALGOR_SHA512 =  6;

	/**
	 * This overlaps ALGOR_RC4 and ALGOR_SHA256, which are both 4.
	 */
	public static final int PAD_NOPAD =  4;									//Don't pad data at the end
	public static final int PAD_ZERO =  8;									//Pad zero at the end

	public static final int FLAG_MODE_ECB =  16;							// using ECB mode
	public static final int FLAG_MODE_CBC =  32;							// using CBC mode
	public static final int FLAG_MODE_CBC_PAD =  64;						// using CBC_PAD mode

	/**
	 * This uses the same byte layout as the FS_KU bits above, with decipherOnly in the second
	 * byte.
	 */
	public static final int KU_DIGITAL_SIGNATURE = 0x80;
	public static final int KU_NON_REPUDIATION   = 0x40;
	public static final int KU_KEY_ENCIPHERMENT  = 0x20;
	public static final int KU_DATA_ENCIPHERMENT = 0x10;
	public static final int KU_KEY_AGREEMENT     = 0x08;
	public static final int KU_KEY_CERT_SIGN     = 0x04;
	public static final int KU_CRL_SIGN          = 0x02;
	public static final int KU_ENCIPHER_ONLY     = 0x01;
	public static final int KU_DECIPHER_ONLY     = 0x8000;

	public static final int XKU_SSL_SERVER_AUTH  = 0x01;
	public static final int XKU_SSL_CLIENT_AUTH  = 0x02;
	public static final int XKU_EMAIL_PROTECTION = 0x04;
	public static final int XKU_CODE_SIGN        = 0x08;
	public static final int XKU_MS_SGC           = 0x10;
	public static final int XKU_NS_SGC           = 0x20;

	/**
	 * This uses the same family and mode digit layout as the FSP11 codes.
	 */
	public static final int P11_MD5         = 0x100;
	public static final int P11_SHA1        = 0x101;
	public static final int P11_DES_ECB     = 0x210;
	public static final int P11_DES_CBC     = 0x211;
	public static final int P11_DES_CBC_PAD = 0x212;
	public static final int P11_DES3_ECB     = 0x220;
	public static final int P11_DES3_CBC     = 0x221;
	public static final int P11_DES3_CBC_PAD = 0x222;

	/*For KMS */
	public static final int ECK_INTERNALFLAG_MSGSIG        = 0x000000A0;
	public static final int ECK_INTERNALFLAG_TrnsfSig      = 0x000000A1;
	public static final int ECK_INTERNALFLAG_DepSig        = 0x000000A2;
	public static final int ECK_INTERNALFLAG_TrnBckSig     = 0x000000A3;
	public static final int ECK_INTERNALFLAG_CnclSig       = 0x000000A4;
	public static final int ECK_INTERNALFLAG_WdlBkSig      = 0x000000A5;
	public static final int ECK_INTERNALFLAG_DiscntSig     = 0x000000A6;
	public static final int ECK_INTERNALFLAG_CnclDiscntSig = 0x000000A7;
	public static final int ECK_INTERNALFLAG_PayingBkSig   = 0x000000A8;
	public static final int ECK_INTERNALFLAG_AcptBkSig     = 0x000000A9;
	public static final int ECK_INTERNALFLAG_VisaBkSig     = 0x000000Aa;
	public static final int ECK_INTERNALFLAG_GrntBkSig     = 0x000000Ab;
	public static final int ECK_INTERNALFLAG_FIRSTDrwrSig  = 0x000000Ac;
	public static final int ECK_INTERNALFLAG_CODrwrSig     = 0x000000Ad;
	public static final int ECK_INTERNALFLAG_COUNTERDrwrSig= 0x000000Ae;
	public static final int ECK_INTERNALFLAG_OTHERSIG      = 0x000000Af;
	public static final int ECK_INTERNALFLAG_DrwrSig       = 0x000000B4;
	public static final int ECK_INTERNALFLAG_AllDrwrSig    = 0x000000B5;
	/**
	 * B0 to B3 follow B4 and B5 here as well, and the values still stay unique.
	 */
	public static final int ECK_INTERNALFLAG_RqBkSig       = 0x000000B0;
	public static final int ECK_INTERNALFLAG_RsBkSig       = 0x000000B1;
	public static final int ECK_INTERNALFLAG_RqTCHSig      = 0x000000B2;
	public static final int ECK_INTERNALFLAG_RsTCHSig      = 0x000000B3;
	public static final int ECK_INTERNALFLAG_PrevEndrsSig  = 0x000000B6;
	public static final int ECK_INTERNALFLAG_RtnBkDSgn     = 0x000000B7;
	public static final int ECK_INTERNALFLAG_RtnTCHDSgn    = 0x000000B8;

	public static final int ECK_MSG_DepECheckRq       = 0x00000001;
	public static final int ECK_MSG_ECheckEndrsRq1    = 0x00000002;
	public static final int ECK_MSG_ECheckEndrsRq2    = 0x00000003;
	public static final int ECK_MSG_ECheckTxRq        = 0x00000004;
	public static final int ECK_MSG_ECheckSvcRq       = 0x00000005;
	public static final int ECK_MSG_ECheckInqRq1      = 0x00000006;
	public static final int ECK_MSG_ECheckInqRq2      = 0x00000007;
	public static final int ECK_MSG_ECheckNtcRs       = 0x00000008;
	public static final int ECK_MSG_ECheckNtcRq       = 0x00000009;
	/**
	 * This is 0x10, sixteen, like FSECK_MSG_DepECheckRs.
	 */
	public static final int ECK_MSG_DepECheckRs       = 0x00000010;
	public static final int ECK_MSG_ECheckEndrsRs1    = 0x00000011;
	public static final int ECK_MSG_ECheckEndrsRs2    = 0x00000012;
	public static final int ECK_MSG_ECheckTxRs        = 0x00000013;
	public static final int ECK_MSG_ECheckSvcRs       = 0x00000014;
	public static final int ECK_MSG_ECheckInqRs1      = 0x00000015;
	public static final int ECK_MSG_ECheckInqRs2      = 0x00000016;

	public static final int ECK_SIGNTYPE_FIRSTSIGN   = 0;
	public static final int ECK_SIGNTYPE_COSIGN       = 1;
	public static final int ECK_SIGNTYPE_COUNTERSIGN  = 2;

	/**
	 * These are the same bits as SS_FLAG_ASCII2EBCDIC and SS_FLAG_EBCDIC2ASCII, and 0x200 is also
	 * FLAG_CERT_ATTACHALL.
	 */
	public static final int FLAG_CIPHERMODE_PKCS7     = 0x00000200;
	public static final int FLAG_CIPHERMODE_BINHEX    = 0x00000400;

	/*******************************
	 * consts used by EStubMsg end
	 * ******************************/
}
