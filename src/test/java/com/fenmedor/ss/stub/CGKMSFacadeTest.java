/*
 * Drives each operation of CGKMSFacade over HTTPS against one KMSServer that StandIn starts once
 * for the class. Results are mostly checked by round trips, such as encrypt then decrypt, or two
 * routes to the same PIN block or MAC that must agree. The login helper gives every test a fresh
 * facade with its own session. Keys that tests store, such as WK1 or ORIGINAL, stay in the
 * server's memory for the rest of the class. readsEveryReplyFormat instead serves fixed reply
 * bodies from a plain HTTP server to check how the facade parses the tab-separated reply.
 */
package com.fenmedor.ss.stub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.changing.util.codec.HexUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each KMS job of CGKMSFacade, called as an application calls it, against the KMS stand-in. */
public class CGKMSFacadeTest {
	/**
	 * The settings that KMSServer loads must have an account.kmsuser entry equal to kmspass,
	 * because its login compares pass with the property account.<account>.
	 */
	private static final String ACCOUNT = "kmsuser", PASSWORD = "kmspass";
	private static HttpServer kms;
	private static int port;

	@BeforeClass
	public static void startStandIn() throws Exception {
		kms = StandIn.start(0);
		port = kms.getAddress().getPort();
	}

	@AfterClass
	public static void stopStandIn() {
		kms.stop(0);
	}

	private static CGKMSFacade login() {
		CGKMSFacade facade = new CGKMSFacade();
		// The error message is the assertion text, so a failed login shows the server's reason.
		assertEquals(facade.KMS_GetErrorMsg(), 0, facade.OpenHSM("localhost", port, ACCOUNT, PASSWORD));
		return facade;
	}

	@Test
	public void logsInAndOut() {
		CGKMSFacade facade = login();
		assertEquals(StandIn.url(port), facade.KMS_GetServerADDR());
		// KMSServer makes key1 from 16 random bytes written with %02X, which gives 32 uppercase
		// hex digits.
		assertTrue(facade.KMS_GetKey1().matches("[0-9A-F]{32}"));
		assertEquals(0, facade.CloseHSM());
		// After CloseHSM, the facade is expected to report the connect error for a call that needs
		// a session.
		assertEquals(CGKMSFacade.RAF_RTN_CONNECT_RA_ERROR, facade.KMS_SymEncrypt("SYMKEY", null, new byte[8], KMSConstant.P11_DES3_ECB, "ap", "log"));

		CGKMSFacade wrong = new CGKMSFacade(StandIn.url(port));
		// KMSServer refuses a wrong pass with SERVER_RTN_INVALID_USER_OR_PASS and puts that code's
		// LANG text in the reply. The facade is expected to pass this on as
		// SS_RTN_INVALID_USER_OR_PASS with that text first, and to keep no key1.
		assertEquals(CGKMSFacade.SS_RTN_INVALID_USER_OR_PASS, wrong.OpenHSM("localhost", port, ACCOUNT, "wrong"));
		assertTrue(wrong.KMS_GetErrorMsg().startsWith("Invalid account or password"));
		assertNull(wrong.KMS_GetKey1());

		CGKMSFacade empty = new CGKMSFacade();
		// An empty or null address is expected to be rejected as an illegal argument, with exactly
		// the message "Addr is empty".
		assertEquals(CGKMSFacade.SS_RTN_ILLEGALE_ARGUMENT, empty.OpenHSM("", port, ACCOUNT, PASSWORD));
		assertEquals("Addr is empty", empty.KMS_GetErrorMsg());
		assertEquals(CGKMSFacade.SS_RTN_ILLEGALE_ARGUMENT, empty.OpenHSM(null, port));

		CGKMSFacade auto = new CGKMSFacade();
		// This login has no account or password. KMSServer skips the password check only when
		// autologin is 1, and otherwise refuses a missing pass.
		assertEquals(0, auto.OpenHSM("localhost", port));
		assertTrue(auto.KMS_GetKey1().matches("[0-9A-F]{32}"));
	}

	@Test
	public void encryptsToCertificateAndDecryptsWithKeyset() throws Exception {
		CGKMSFacade facade = login();
		// This PEM must be the certificate of the server's rsakey keyset, or the decryption below
		// could not return the data. The server reads text containing -----BEGIN as PEM and any
		// other text as Base64 DER.
		String cert = new String(Files.readAllBytes(Paths.get("stubs/kms/rsakey.pem")), StandardCharsets.US_ASCII);
		// The bytes 0x00 and 0xFF check that the byte overload carries arbitrary bytes, not only
		// text, to the keyset and back.
		byte[] data = { 0, 1, 2, (byte) 0xFF };
		assertEquals(0, facade.KMS_X509CertEncrypt(cert, data, 0, 0));
		assertEquals(0, facade.KMS_RSAKeyDecrypt2Byte("rsakey", facade.KMS_GetCipher(), 0, 0));
		assertArrayEquals(data, facade.KMS_GetDecryptedDataBin());

		// The String overload takes the text's charset, and decoding the result as UTF-8 must give
		// the same text back.
		assertEquals(0, facade.KMS_X509CertEncrypt(cert, "PIN 1234", "UTF-8", 0, 0));
		assertEquals(0, facade.KMS_RSAKeyDecrypt2Byte("rsakey", facade.KMS_GetCipher(), 0, 0));
		assertEquals("PIN 1234", new String(facade.KMS_GetDecryptedDataBin(), StandardCharsets.UTF_8));
	}

	@Test
	public void encryptsAndDecryptsWithNamedKey() {
		CGKMSFacade facade = login();
		// The text is 26 bytes, not a multiple of the 8-byte DES block, so it round-trips only in
		// a padding mode. Decryption here also passes the extra reference argument.
		byte[] data = "text of any length, padded".getBytes(StandardCharsets.US_ASCII);
		assertEquals(0, facade.KMS_SymEncrypt("SYMKEY", null, data, KMSConstant.P11_DES3_CBC_PAD, "ap", "log"));
		assertEquals(0, facade.KMS_SymDecrypt("SYMKEY", null, facade.KMS_GetSymCipher(), KMSConstant.P11_DES3_CBC_PAD, "ap", "log", "ref"));
		assertArrayEquals(data, facade.KMS_GetDecryptedData());

		// This is one 8-byte block for the unpadded CBC mode, with an 8-byte ICV that decryption
		// must repeat. KMSServer uses a zero IV only when the ICV is absent or empty.
		byte[] icv = { 1, 2, 3, 4, 5, 6, 7, 8 }, block = "8 bytes!".getBytes(StandardCharsets.US_ASCII);
		assertEquals(0, facade.KMS_SymEncrypt("SYMKEY", icv, block, KMSConstant.P11_DES3_CBC, "ap", "log", "ref"));
		assertEquals(0, facade.KMS_SymDecrypt("SYMKEY", icv, facade.KMS_GetSymCipher(), KMSConstant.P11_DES3_CBC, "ap", "log"));
		assertArrayEquals(block, facade.KMS_GetDecryptedData());
	}

	@Test
	public void makesAtmKeys() {
		CGKMSFacade facade = login();
		// KMSServer stores 16 random bytes as WK1 and returns them encrypted under ATMKEY in ECB,
		// which is 16 bytes or 32 hex digits. GenATMKey then decrypts that text under ATMKEY into
		// WK2 and returns its KCV: the first 3 bytes, or 6 hex digits, of 8 zero bytes encrypted
		// under it. WK1 and WK2 therefore hold the same key and must give the same PIN block.
		assertEquals(0, facade.KMS_GenTDESKey("ATMKEY", "WK1"));
		String wrapped = facade.KMS_GetCipher();
		assertTrue(wrapped.matches("[0-9A-F]{32}"));
		assertEquals(0, facade.KMS_GenATMKey(wrapped, "ATMKEY", "WK2"));
		assertTrue(facade.getKCV().matches("[0-9A-F]{6}"));
		assertEquals(pinBlock(facade, "WK1", "1234"), pinBlock(facade, "WK2", "1234"));
	}

	@Test
	public void importsKeyWithCheckedKcv() {
		CGKMSFacade facade = login();
		// KEK wraps a fresh key that is stored as ORIGINAL. TranslateKey unwraps the same text
		// into IMPORTED only when the given KCV matches, compared without regard to case.
		assertEquals(0, facade.KMS_GenTDESKey("KEK", "ORIGINAL"));
		String wrapped = facade.KMS_GetCipher();
		assertEquals(0, facade.KMS_GenATMKey(wrapped, "KEK", "ORIGINAL"));
		String kcv = facade.getKCV();
		// This picks whichever of 000000 and FFFFFF differs from the real KCV, so the KCV is wrong
		// for any key drawn. The server's mismatch refusal is expected to come back as
		// SS_RTN_ILLEGALE_ARGUMENT.
		assertEquals(CGKMSFacade.SS_RTN_ILLEGALE_ARGUMENT, facade.TranslateKey("KEK", "IMPORTED", wrapped, kcv.equals("000000") ? "FFFFFF" : "000000"));
		assertEquals(0, facade.TranslateKey("KEK", "IMPORTED", wrapped, kcv));
		assertEquals(pinBlock(facade, "ORIGINAL", "1234"), pinBlock(facade, "IMPORTED", "1234"));
	}

	@Test
	public void generatesMacs() {
		CGKMSFacade facade = login();
		// KMSServer keeps only the first len characters of the data. With len 12, the 20-character
		// text and "0123456789AB" therefore give the same MAC. Those 12 bytes are zero-padded to
		// 16 and CBC-encrypted, and the last 8 bytes are returned as 16 hex digits.
		assertEquals(0, facade.GenerateMAC("ATMKEY", "0123456789ABCDEFGHIJ", 12, 0));
		String mac = facade.getMAC();
		assertTrue(mac.matches("[0-9A-F]{16}"));
		assertEquals(0, facade.GenerateMAC("ATMKEY", "0123456789AB", 12, 0));
		assertEquals(mac, facade.getMAC());
		// Without an IV the server uses a zero IV, so GenerateMAC2 with sixteen zero digits must
		// equal GenerateMAC, while any other IV changes the result.
		assertEquals(0, facade.GenerateMAC2("ATMKEY", "0123456789AB", 12, 0, "cbc", "0000000000000000"));
		assertEquals(mac, facade.getMAC());
		assertEquals(0, facade.GenerateMAC2("ATMKEY", "0123456789AB", 12, 0, "cbc", "0102030405060708"));
		assertNotEquals(mac, facade.getMAC());
	}

	@Test
	public void makesAndTranslatesPinBlocks() {
		CGKMSFacade facade = login();
		String epin = pinBlock(facade, "ATMKEY", "1234");
		// 31323334 is the hex of the ASCII text 1234, so the hex route must give the same block.
		// The server pads either form with 0xFF to 8 bytes and encrypts it in ECB.
		assertEquals(0, facade.hex_GenerateEPIN("ATMKEY", "31323334", 0));
		assertEquals(epin, facade.getEPIN());
		// Translation decrypts the block under ATMKEY and re-encrypts it under T400KEY, so the
		// result must equal the block made directly under T400KEY.
		assertEquals(0, facade.KMS_TranslatePIN("ATMKEY", "T400KEY", epin));
		String translated = facade.KMS_GetCipher();
		assertEquals(pinBlock(facade, "T400KEY", "1234"), translated);
	}

	private static String pinBlock(CGKMSFacade facade, String key, String pin) {
		assertEquals(facade.KMS_GetErrorMsg(), 0, facade.asc_GenerateEPIN(key, pin, 0));
		return facade.getEPIN();
	}

	@Test
	public void decryptsEndToEndPassword() throws Exception {
		CGKMSFacade facade = login();
		String key1 = facade.KMS_GetKey1();
		// The generated public key comes back as hex of its X.509 encoding. These are the same
		// bytes that getpublickey returns and that the Base64 form decodes to.
		assertEquals(0, facade.KMS_E2EGenerateRSAKey(key1, "E2EKEY", "ap", "log", 0));
		String generated = facade.KMS_E2EgetPublicKeyHex();
		assertEquals(0, facade.KMS_E2EGetPublicKey(key1, "E2EKEY", 0));
		assertEquals(generated, facade.KMS_E2EgetPublicKeyHex());
		byte[] encoded = Base64.getDecoder().decode(facade.KMS_E2EgetPublicKeyBase64());
		assertArrayEquals(HexUtils.decodeHexString(generated), encoded);

		// The password is encrypted to the published key with PKCS#1 v1.5 padding and sent as
		// Base64.
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded)));
		String password = Base64.getEncoder().encodeToString(rsa.doFinal("secret".getBytes(StandardCharsets.UTF_8)));
		assertEquals(0, facade.KMS_E2ESymDecryptData(key1, password, "E2EKEY", 1, "ap", "log"));
		assertEquals("secret", facade.KMS_E2EgetPwd());

		// This variant is expected to return the plain text re-encrypted under SYMKEY in ECB with
		// PKCS5 padding, as hex. The test undoes it as DESede with the key.SYMKEY value from the
		// settings.
		assertEquals(0, facade.KMS_E2ESymDecrypt(key1, password, "E2EKEY", "SYMKEY", 1, "ap", "log"));
		Cipher des3 = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		des3.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexUtils.decodeHexString(StandIn.settings().getProperty("key.SYMKEY")), "DESede"));
		assertEquals("secret", new String(des3.doFinal(HexUtils.decodeHexString(facade.KMS_E2EgetPwd())), StandardCharsets.UTF_8));
	}

	@Test
	public void reportsRefusals() {
		CGKMSFacade anonymous = new CGKMSFacade(StandIn.url(port));
		// This facade never called OpenHSM. The symmetric call is expected to be refused with the
		// message below. GenTDESKey is expected to come back as not logged in, the code KMSServer
		// uses for a key1 that names no session.
		assertEquals(CGKMSFacade.SS_RTN_ILLEGALE_ARGUMENT, anonymous.KMS_SymEncrypt("SYMKEY", null, new byte[8], 0, "ap", "log"));
		assertEquals("No open HSM, please call OpenHSM api", anonymous.KMS_GetErrorMsg());
		assertEquals(CGKMSFacade.SS_RTN_USER_NOTLOGIN, anonymous.KMS_GenTDESKey("ATMKEY", "WK"));
		assertTrue(anonymous.KMS_GetErrorMsg().startsWith("User doesn't login"));

		CGKMSFacade facade = login();
		// KMSServer refuses an unknown key name with "no such key NOKEY" as the detail. The facade
		// is expected to map this to SS_RTN_INVALID_KPID, keep the detail at the end of its
		// message and leave the cipher empty.
		assertEquals(CGKMSFacade.SS_RTN_INVALID_KPID, facade.KMS_SymEncrypt("NOKEY", null, new byte[8], KMSConstant.P11_DES3_ECB, "ap", "log"));
		assertTrue(facade.KMS_GetErrorMsg(), facade.KMS_GetErrorMsg().endsWith("no such key NOKEY"));
		assertEquals("", facade.KMS_GetSymCipher());
	}

	@Test
	public void readsEveryReplyFormat() throws Exception {
		// A one-element array lets the handler lambda read the body that each case sets.
		String[] reply = new String[1];
		HttpServer servlet = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		servlet.createContext("/", exchange -> {
			byte[] body = reply[0].getBytes("Big5");
			// Bodies are sent in Big5, as KMSServer's replies are. For the empty case, a length of
			// -1 tells HttpExchange there is no body.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		servlet.start();
		try {
			// This is plain HTTP at this server's port. The port argument 1 passed to OpenHSM
			// below is expected to be ignored, since every case gets an answer here.
			CGKMSFacade facade = new CGKMSFacade("http://localhost:" + servlet.getAddress().getPort() + "/");
			String invalid = "[CGKMSFacade]" + CGKMSFacade.RAF_MSG_INVALID_FORMAT;
			// Each row holds a reply body, the expected return code, the success text and the
			// error-message prefix. Leading whitespace before the code is expected to be skipped.
			// A reply with no tab, or with a non-numeric code, is an invalid format. A two-field
			// reply leaves the result empty, and an error keeps its text and detail tab-separated.
			Object[][] cases = {
					{ "", CGKMSFacade.RAF_RTN_NO_DATA, "", "[CGKMSFacade]" + CGKMSFacade.RAF_MSG_NO_DATA },
					{ "no separator", CGKMSFacade.RAF_RTN_INVALID_FORMAT, "", invalid },
					{ "code\tmessage\tresult", CGKMSFacade.RAF_RTN_INVALID_FORMAT, "", invalid },
					{ "\n\t0\tOK\tKEY", 0, "KEY", "OK" },
					{ "0\tOK", 0, "", "OK" },
					{ "66001\tGENERAL_ERROR\tdetail", 66001, "", "GENERAL_ERROR\tdetail" } };
			for (Object[] c : cases) {
				reply[0] = (String) c[0];
				assertEquals(reply[0], c[1], facade.OpenHSM("localhost", 1));
				assertEquals(reply[0], c[2], facade.KMS_GetSuccessMsg());
				assertTrue(facade.KMS_GetErrorMsg(), facade.KMS_GetErrorMsg().startsWith((String) c[3]));
			}
		} finally {
			servlet.stop(0);
		}
		// Nothing listens on this port, so the open gives the connect error rather than a parse
		// result.
		CGKMSFacade unreachable = new CGKMSFacade(StandIn.url(StandIn.deadPort()));
		assertEquals(CGKMSFacade.RAF_RTN_CONNECT_RA_ERROR, unreachable.OpenHSM("localhost", 1));
	}
}
